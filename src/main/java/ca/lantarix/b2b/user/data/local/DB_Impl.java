/*
 * DB_Impl is the concrete Room database. It defines the schema of the single Contact table,
 * creates that table on first open and checks that an existing table matches the expected shape.
 * It wires the invalidation tracker and any registered callbacks into the open cycle. It also
 * clears the table inside a transaction and lazily creates one shared ContactDao.
 */
package ca.lantarix.b2b.user.data.local;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DB_Impl extends DB {
    // This field is volatile so that a DAO published by one thread under the lock is fully visible
    // to threads that read it without the lock in getContactDao.
    private volatile ContactDao _contactDao;

    @Override
    protected androidx.room.InvalidationTracker createInvalidationTracker() {
        // The tracker watches only the Contact table, so writes to it can refresh the observed
        // LiveData queries such as observeContacts and observeCount.
        return new androidx.room.InvalidationTracker(this, "Contact");
    }

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        // 1 is the schema version. The two strings passed at the end are compared with the stored
        // value when the file is opened, to detect a schema that does not match.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Each column mirrors a field of Contact. loggedInUserId, userId, syncedWithServer
                // and id are NOT NULL, which suits the non-null defaults in Contact. The phone
                // fields and fullName may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`dialCode` TEXT, `number` TEXT, `completeNumber` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loggedInUserId` TEXT NOT NULL, `syncedWithServer` INTEGER NOT NULL, `userId` TEXT NOT NULL, `fullName` TEXT)");
                // Room keeps its bookkeeping row in this second table. INSERT OR REPLACE keeps a
                // single row there, even when this runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ac3cf1887d5430f02fb2407dc4f6fa83\")");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Only the Contact table is dropped here.
                _db.execSQL("DROP TABLE IF EXISTS `Contact`");
            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Callbacks registered on the builder run after the tables are created, in the
                // order they were registered.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The open database is stored and the invalidation tracker is set up before any
                // user callback runs, so callbacks can already query through Room.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Each Column takes a name, type, not-null flag and primary key position. id is
                // the only key column, at position 1.
                final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(8);
                _columnsContact.put("dialCode", new TableInfo.Column("dialCode", "TEXT", false, 0));
                _columnsContact.put("number", new TableInfo.Column("number", "TEXT", false, 0));
                _columnsContact.put("completeNumber", new TableInfo.Column("completeNumber", "TEXT", false, 0));
                _columnsContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsContact.put("loggedInUserId", new TableInfo.Column("loggedInUserId", "TEXT", true, 0));
                _columnsContact.put("syncedWithServer", new TableInfo.Column("syncedWithServer", "INTEGER", true, 0));
                _columnsContact.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsContact.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoContact = new TableInfo("Contact", _columnsContact, _foreignKeysContact, _indicesContact);
                // The actual table is read from the file and compared with the expected TableInfo.
                // Any difference in a column, foreign key or index throws, and the message prints
                // both shapes.
                final TableInfo _existingContact = TableInfo.read(_db, "Contact");
                if (!_infoContact.equals(_existingContact)) {
                    throw new IllegalStateException("Migration didn't properly handle Contact(ca.lantarix.b2b.user.data.common.Contact).\n"
                            + " Expected:\n" + _infoContact + "\n"
                            + " Found:\n" + _existingContact);
                }
            }
        }, "ac3cf1887d5430f02fb2407dc4f6fa83", "39c025aa49d816908b2c5275046b7a99");
        // The helper is built from the configuration's context, file name and factory, with the
        // callback above, so open, create and validation all go through RoomOpenHelper.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // This throws if it is called on the main thread, even though main-thread queries are
        // otherwise allowed.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE commits only if setTransactionSuccessful is reached. If execSQL throws,
            // endTransaction in finally rolls it back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Contact`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public ContactDao getContactDao() {
        // The first read skips the lock once the DAO exists. The null check is repeated inside the
        // lock, so two threads racing here still create only one ContactDaoImpl.
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized (this) {
                if (_contactDao == null) {
                    _contactDao = new ContactDaoImpl(this);
                }
                return _contactDao;
            }
        }
    }
}
