package ca.lantarix.b2b.user.data.local;

import androidx.room.g_2;
import androidx.room.l;
import androidx.room.t.e_2;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DB_Impl extends DB {
    // volatile so the unsynchronized read in getContactDao sees a fully constructed instance.
    private volatile ContactDao _contactDao;

    @Override
    protected androidx.room.g_2 e() {
        return new androidx.room.g_2(this, "Contact");
    }

    @Override
    protected a.r.a.c_2 f(androidx.room.a_2 config) {
        final l _openCallback = new l(config, new l.a_2(1) {
            @Override
            public void a(a.r.a.b_2 _db) {
                // Columns mirror the fields of Contact and PhoneNumber. id autoincrements, and
                // loggedInUserId, syncedWithServer and userId are NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`dialCode` TEXT, `number` TEXT, `completeNumber` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loggedInUserId` TEXT NOT NULL, `syncedWithServer` INTEGER NOT NULL, `userId` TEXT NOT NULL, `fullName` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity string is the same value passed as the first hash argument below,
                // and the two must stay identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ac3cf1887d5430f02fb2407dc4f6fa83\")");
            }

            @Override
            public void b(a.r.a.b_2 _db) {
                // Dropping the table discards every stored contact.
                _db.execSQL("DROP TABLE IF EXISTS `Contact`");
            }

            @Override
            protected void c(a.r.a.b_2 _db) {
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(a.r.a.b_2 _db) {
                a_5 = _db;
                o(_db);
                if (h != null) {
                    for (int _i = 0, _size = h.size(); _i < _size; _i++) {
                        h.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void h(a.r.a.b_2 _db) {
                // Must match the CREATE TABLE statement exactly: each column's name, type,
                // not-null flag, and id as primary-key position 1.
                final HashMap<String, e_2.a_2> _columnsContact = new HashMap<String, e_2.a_2>(8);
                _columnsContact.put("dialCode", new e_2.a_2("dialCode", "TEXT", false, 0));
                _columnsContact.put("number", new e_2.a_2("number", "TEXT", false, 0));
                _columnsContact.put("completeNumber", new e_2.a_2("completeNumber", "TEXT", false, 0));
                _columnsContact.put("id", new e_2.a_2("id", "INTEGER", true, 1));
                _columnsContact.put("loggedInUserId", new e_2.a_2("loggedInUserId", "TEXT", true, 0));
                _columnsContact.put("syncedWithServer", new e_2.a_2("syncedWithServer", "INTEGER", true, 0));
                _columnsContact.put("userId", new e_2.a_2("userId", "TEXT", true, 0));
                _columnsContact.put("fullName", new e_2.a_2("fullName", "TEXT", false, 0));
                final HashSet<e_2.b_2> _foreignKeysContact = new HashSet<e_2.b_2>(0);
                final HashSet<e_2.d_2> _indicesContact = new HashSet<e_2.d_2>(0);
                final e_2 _infoContact = new e_2("Contact", _columnsContact, _foreignKeysContact, _indicesContact);
                final e_2 _existingContact = e_2.a(_db, "Contact");
                // Any difference between expected and found schema aborts opening with an
                // exception instead of running against another layout.
                if (!_infoContact.equals(_existingContact)) {
                    throw new IllegalStateException("Migration didn't properly handle Contact(ca.lantarix.b2b.user.data.common.Contact).\n"
                            + " Expected:\n" + _infoContact + "\n"
                            + " Found:\n" + _existingContact);
                }
            }
        }, "ac3cf1887d5430f02fb2407dc4f6fa83", "39c025aa49d816908b2c5275046b7a99");
        final a.r.a.c_2.b_2.a_2 _sqliteConfigBuilder = a.r.a.c_2.b_2.a(config.b);
        _sqliteConfigBuilder.c(config.c);
        _sqliteConfigBuilder.b(_openCallback);
        final a.r.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        return config.a.a(_sqliteConfig);
    }

    @Override
    public ContactDao getContactDao() {
        // Double-checked locking: the fast path skips the lock, and the re-check inside ensures
        // only one ContactDaoImpl is ever created.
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
