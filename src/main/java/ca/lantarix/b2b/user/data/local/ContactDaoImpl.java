/*
 * Room data access for the contact table, scoped to one signed-in user through loggedInUserId. The
 * constructor builds the insert adapter and a reusable count statement that later methods borrow.
 * One-shot reads acquire a pooled RoomSQLiteQuery, read a cursor and release both in finally.
 * observeCount, observeContacts and getContacts instead keep their bound query alive and rerun it
 * whenever the contact table is invalidated, releasing it only when the wrapper is finalized. Each
 * write, and the unsynced count, runs in its own beginTransaction/endTransaction pair and commits
 * only after setTransactionSuccessful, so a thrown exception rolls the work back.
 */
package ca.lantarix.b2b.user.data.local;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;

import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.ui.Job;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class ContactDaoImpl extends ContactDao {
  /**
   * Every query and transaction here runs against this database, which also supplies the
   * invalidation tracker and query executor used by the observing methods.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insertContact and insertContacts; it compiles its SQL once and rebinds each Contact
   * in turn.
   */
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  /**
   * One compiled statement reused across calls of countUnsyncedContacts; acquire hands it out and
   * release returns it, so the two must always stay paired.
   */
  private final SharedSQLiteStatement __preparedStmtOfCountUnsyncedContacts;

  /**
   * Builds the statement helpers, each of which compiles its SQL on first use rather than here.
   */
  public ContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a Contact without an id yet is not stored under
        // key 0. OR REPLACE makes a constraint clash overwrite the old row. The placeholder order
        // must match the bind indexes 1 to 8 below.
        return "INSERT OR REPLACE INTO `Contact`(`dialCode`,`number`,`completeNumber`,`id`,`loggedInUserId`,`syncedWithServer`,`userId`,`fullName`) VALUES (?,?,?,nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // Each nullable string binds NULL explicitly, because bindString rejects a null value.
        if (value.getDialCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDialCode());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        if (value.getCompleteNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCompleteNumber());
        }
        // The primitive id and syncedWithServer bind as longs; an id of 0 is the case that nullif
        // above turns into NULL.
        stmt.bindLong(4, value.id);
        if (value.loggedInUserId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.loggedInUserId);
        }
        stmt.bindLong(6, value.syncedWithServer);
        if (value.userId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userId);
        }
        if (value.getFullName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFullName());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Contact` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        stmt.bindLong(1, value.id);
      }
    };
    new EntityDeletionOrUpdateAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `Contact` SET `dialCode` = ?,`number` = ?,`completeNumber` = ?,`id` = ?,`loggedInUserId` = ?,`syncedWithServer` = ?,`userId` = ?,`fullName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        bindNullable(stmt, 1, value.getDialCode());
        bindNullable(stmt, 2, value.getNumber());
        bindNullable(stmt, 3, value.getCompleteNumber());
        stmt.bindLong(4, value.id);
        bindNullable(stmt, 5, value.loggedInUserId);
        stmt.bindLong(6, value.syncedWithServer);
        bindNullable(stmt, 7, value.userId);
        bindNullable(stmt, 8, value.getFullName());
        // Index 9 fills the WHERE clause with the same id as index 4, so an update never moves a
        // row to another key.
        stmt.bindLong(9, value.id);
      }
    };
    this.__preparedStmtOfCountUnsyncedContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Counts the user's rows not yet marked as synced, that is, those with syncedWithServer 0.
        final String _query = "SELECT COUNT(id) FROM contact WHERE loggedInUserId = (?) AND syncedWithServer = 0";
        return _query;
      }
    };
  }

  /**
   * Binds NULL or the string at one index, so the update adapter can keep each bind to a single
   * line.
   */
  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public long insertContact(final Contact contact) {
    // Without setTransactionSuccessful, the endTransaction in finally rolls the insert back. The
    // result is the row id that the adapter reports.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfContact.insertAndReturnId(contact);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertContacts(final List<Contact> contacts) {
    __db.beginTransaction();
    try {
      // All contacts go in one transaction, so either every row is written or, on an exception,
      // none is. Ids come back in list order.
      long[] _result = __insertionAdapterOfContact.insertAndReturnIdsArray(contacts);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countContacts(final String loggedInId) {
    // Counts every contact of the user, synced or not. A null id binds NULL, and loggedInUserId =
    // NULL matches no row, so the result is then 0.
    final String _sql = "SELECT COUNT(id) FROM contact WHERE loggedInUserId = (?) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loggedInId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loggedInId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT always yields one row; the 0 branch only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object comes from a shared pool, and release returns it once the cursor is
      // closed.
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> observeCount(final String loggedInId) {
    // Unlike countContacts, this counts only rows already synced, that is, those with
    // syncedWithServer 1.
    final String _sql = "SELECT COUNT(id) FROM contact WHERE loggedInUserId = (?) AND syncedWithServer = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loggedInId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loggedInId);
    }
    // The statement stays bound for the life of the LiveData and is reused on each recompute,
    // which runs on the database's query executor.
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        // The observer is registered once, on the first compute. Any later change to the contact
        // table calls invalidate, which reruns compute and posts the new count.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("contact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // COUNT does not return NULL, so these branches only matter for an empty cursor; the
            // Integer handed out is typed as nullable all the same.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this wrapper is garbage collected, because compute
      // may run again at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public void runInTransaction(final Job job) {
    // The base implementation's work shares this one transaction. An exception from the job skips
    // setTransactionSuccessful and rolls back all its writes.
    __db.beginTransaction();
    try {
      super.runInTransaction(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public io.reactivex.Observable<List<Contact>> getContacts(final String loggedInUserId,
      final int syncedWithServer) {
    // syncedWithServer is matched exactly: 0 gives pending contacts and 1 gives synced ones.
    final String _sql = "SELECT * FROM contact WHERE loggedInUserId = (?) AND syncedWithServer = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loggedInUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loggedInUserId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, syncedWithServer);
    // RxRoom runs the callable when subscribed and again each time the contact table changes,
    // emitting a fresh list every time.
    return RxRoom.createObservable(__db, new String[]{"contact"}, new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name on each run, so the column order of SELECT *
          // does not matter; a missing column throws.
          final int _cursorIndexOfDialCode = _cursor.getColumnIndexOrThrow("dialCode");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfCompleteNumber = _cursor.getColumnIndexOrThrow("completeNumber");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLoggedInUserId = _cursor.getColumnIndexOrThrow("loggedInUserId");
          final int _cursorIndexOfSyncedWithServer = _cursor.getColumnIndexOrThrow("syncedWithServer");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
          // Sized to the row count so the list does not grow while rows are copied.
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Contact _item;
            final String _tmpDialCode;
            _tmpDialCode = _cursor.getString(_cursorIndexOfDialCode);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmpCompleteNumber;
            _tmpCompleteNumber = _cursor.getString(_cursorIndexOfCompleteNumber);
            // Strings read as null from NULL columns, while id and syncedWithServer read a NULL as
            // 0.
            _item = new Contact();
            _item.setDialCode(_tmpDialCode);
            _item.setNumber(_tmpNumber);
            _item.setCompleteNumber(_tmpCompleteNumber);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpLoggedInUserId;
            _tmpLoggedInUserId = _cursor.getString(_cursorIndexOfLoggedInUserId);
            _item.loggedInUserId = _tmpLoggedInUserId;
            final int _tmpSyncedWithServer;
            _tmpSyncedWithServer = _cursor.getInt(_cursorIndexOfSyncedWithServer);
            _item.syncedWithServer = _tmpSyncedWithServer;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.userId = _tmpUserId;
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            _item.setFullName(_tmpFullName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int countUnsyncedContacts(final String loggedInUserId) {
    // The shared statement is taken before the transaction begins and handed back in finally after
    // it ends, whatever happens in between.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCountUnsyncedContacts.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (loggedInUserId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, loggedInUserId);
      }
      // simpleQueryForLong reads the single COUNT value, which is then narrowed to int.
      final int _result = (int) _stmt.simpleQueryForLong();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCountUnsyncedContacts.release(_stmt);
    }
  }

  @Override
  public int deleteContacts(final String loggedInUserId, final List<String> completeNumbers) {
    // The SQL is rebuilt on each call because NOT IN needs one placeholder per number. For two
    // numbers it reads NOT IN (?,?), with loggedInUserId at index 1 and the numbers at 2 and 3.
    // The user's contacts whose completeNumber is absent from the list are deleted.
    final StringBuilder _sb = StringUtil.newStringBuilder();
    _sb.append("DELETE FROM contact WHERE loggedInUserId = (");
    _sb.append("?");
    _sb.append(") AND completeNumber NOT IN (");
    // A null list throws here. An empty list yields NOT IN (), which SQLite accepts and which
    // holds for every row, so all of that user's contacts are deleted.
    final int _inputSize = completeNumbers.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") ");
    final String _sql = _sb.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (loggedInUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loggedInUserId);
    }
    _argIndex = 2;
    for (String _item : completeNumbers) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Contact>> observeContacts(final String loggedInId, final String q,
      final List<String> completeNumberNotIn, final List<String> completeNumberIn,
      final boolean excludeNumbers, final boolean hasUserId) {
    // The number of placeholders depends on the list sizes, so the SQL text built here and the
    // bind indexes below must stay in step.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM contact WHERE loggedInUserId = (");
    _stringBuilder.append("?");
    // || binds tighter than LIKE, so q is matched against fullName followed by completeNumber. q
    // is bound as given, so any % wildcards must come from the caller. A row with a NULL fullName
    // or completeNumber never matches.
    _stringBuilder.append(") AND (fullName || completeNumber LIKE (");
    _stringBuilder.append("?");
    // The excludeNumbers flag picks NOT IN or IN over completeNumber. Each branch gets its own
    // copy of completeNumberNotIn's placeholders.
    _stringBuilder.append(")) AND syncedWithServer = 1 AND (CASE WHEN (");
    _stringBuilder.append("?");
    _stringBuilder.append(") THEN completeNumber NOT IN (");
    final int _inputSize = completeNumberNotIn.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ELSE completeNumber IN (");
    final int _inputSize_1 = completeNumberNotIn.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") END) AND (CASE WHEN (");
    _stringBuilder.append("?");
    // The same excludeNumbers flag, bound a second time, picks NOT IN or IN over userId. Both
    // branches are filled from completeNumberIn.
    _stringBuilder.append(") THEN userId NOT IN (");
    final int _inputSize_2 = completeNumberIn.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(") ELSE userId IN (");
    final int _inputSize_3 = completeNumberIn.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_3);
    _stringBuilder.append(") END) AND (CASE WHEN (");
    _stringBuilder.append("?");
    // When hasUserId is set, a row must also have userId > 0; otherwise 1=1 keeps every row.
    _stringBuilder.append(") THEN userId > 0 AND syncedWithServer = 1 ELSE 1=1 END) ORDER BY fullName ASC");
    final String _sql = _stringBuilder.toString();
    // The fixed placeholders plus two copies of each list. With completeNumberNotIn of size 2 and
    // completeNumberIn of size 1: loggedInId at 1, q at 2, the flag at 3, the first list at 4-5
    // and again at 6-7, the flag again at 8, the second list at 9 and again at 10, and hasUserId
    // at 11, for a count of 11.
    final int _argCount = 1 + 1 + 1 + _inputSize + _inputSize_1 + 1 + _inputSize_2 + _inputSize_3 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (loggedInId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loggedInId);
    }
    _argIndex = 2;
    if (q == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, q);
    }
    _argIndex = 3;
    // Booleans bind as 1 or 0, which CASE WHEN reads as true or false.
    final int _tmp = excludeNumbers ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    for (String _item : completeNumberNotIn) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 4 + _inputSize;
    for (String _item_1 : completeNumberNotIn) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    _argIndex = 4 + _inputSize + _inputSize_1;
    final int _tmp_1 = excludeNumbers ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 5 + _inputSize + _inputSize_1;
    for (String _item_2 : completeNumberIn) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex ++;
    }
    _argIndex = 5 + _inputSize + _inputSize_1 + _inputSize_2;
    for (String _item_3 : completeNumberIn) {
      if (_item_3 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_3);
      }
      _argIndex ++;
    }
    _argIndex = 5 + _inputSize + _inputSize_1 + _inputSize_2 + _inputSize_3;
    final int _tmp_2 = hasUserId ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    // The bound query is reused for every rerun triggered by a change to the contact table, and is
    // released only at finalization.
    return new ComputableLiveData<List<Contact>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Contact> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("contact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addObserver(_observer);
        }
        // Rows arrive ordered by fullName; the mapping below matches the one in getContacts.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDialCode = _cursor.getColumnIndexOrThrow("dialCode");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfCompleteNumber = _cursor.getColumnIndexOrThrow("completeNumber");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLoggedInUserId = _cursor.getColumnIndexOrThrow("loggedInUserId");
          final int _cursorIndexOfSyncedWithServer = _cursor.getColumnIndexOrThrow("syncedWithServer");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Contact _item_4;
            final String _tmpDialCode;
            _tmpDialCode = _cursor.getString(_cursorIndexOfDialCode);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmpCompleteNumber;
            _tmpCompleteNumber = _cursor.getString(_cursorIndexOfCompleteNumber);
            _item_4 = new Contact();
            _item_4.setDialCode(_tmpDialCode);
            _item_4.setNumber(_tmpNumber);
            _item_4.setCompleteNumber(_tmpCompleteNumber);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_4.id = _tmpId;
            final String _tmpLoggedInUserId;
            _tmpLoggedInUserId = _cursor.getString(_cursorIndexOfLoggedInUserId);
            _item_4.loggedInUserId = _tmpLoggedInUserId;
            final int _tmpSyncedWithServer;
            _tmpSyncedWithServer = _cursor.getInt(_cursorIndexOfSyncedWithServer);
            _item_4.syncedWithServer = _tmpSyncedWithServer;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item_4.userId = _tmpUserId;
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            _item_4.setFullName(_tmpFullName);
            _result.add(_item_4);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public String getUserIdByNumber(final String forUserId) {
    // Returns the fullName of the first contact whose userId equals the argument. It returns null
    // when no row matches or when that name is NULL.
    final String _sql = "SELECT fullName FROM contact WHERE userId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (forUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, forUserId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getUserIdByNumberAndCode(final String clientCode, final String forUserId) {
    // The inner IFNULL replaces a NULL fullName with parameter 1. The outer IFNULL yields
    // parameter 3 when no contact has the userId given at parameter 2, so with no match the result
    // is the forUserId string bound at index 3.
    final String _sql = "SELECT IFNULL(( SELECT IFNULL(fullName,(?)) FROM contact WHERE userId = (?) ), ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (forUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, forUserId);
    }
    _argIndex = 2;
    if (clientCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientCode);
    }
    _argIndex = 3;
    if (forUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, forUserId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
