/*
 * Stores and reads transfer records in the TransferObject table through Room statement adapters.
 * The constructor prepares an insert adapter and an update adapter, each mapping every
 * TransferObject getter to a numbered placeholder. insert and update run their adapter inside a
 * transaction that commits only when the statement completes without throwing. findByRoute builds
 * a one-off query, binds its four filters, and turns each cursor row back into a TransferObject.
 * All three methods use the RoomDatabase given to the constructor and call
 * assertNotSuspendingTransaction before touching it.
 */
package com.elvino.file.transfer.protocol.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.file.transfer.protocol.TransferObject;

import java.util.ArrayList;
import java.util.List;

public final class TransferObjectDaoImpl implements TransferObjectDao {
  /**
   * Database every statement and transaction in this class runs on; both adapters are bound to it
   * in the constructor.
   */
  public final RoomDatabase __db;

  /**
   * Reused by every insert call; its createQuery and bind together fix the column order that the
   * placeholders follow.
   */
  public final EntityInsertionAdapter<TransferObject> __insertionAdapterOfTransferObject;

  /**
   * Reused by every update call; it writes all columns of the row whose id matches the object's
   * id.
   */
  public final EntityDeletionOrUpdateAdapter<TransferObject> __updateAdapterOfTransferObject;

  public TransferObjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransferObject = new EntityInsertionAdapter<TransferObject>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite pick the key when id is the
        // integer primary key; for example, a record with id 0 gets a fresh id, while one with id
        // 7 is written as 7. OR ABORT makes a clash with an existing key throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `TransferObject` (`id`,`receiverId`,`finishTime`,`fromSid`,`fromDid`,`toSid`,`toDid`,`fromPath`,`toPath`,`displayName`,`type`,`fileSize`,`currentSize`,`state`,`timestamp`,`objectJson`,`errType`,`errMsg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TransferObject value) {
        // Placeholders 1 to 18 must follow the column list in createQuery exactly; the id goes to
        // position 1, where nullif may replace it.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getReceiverId());
        statement.bindLong(3, value.getFinishTime());
        // Each text field gets an explicit bindNull when its getter returns null, because
        // bindString rejects a null value.
        if (value.getFromSid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getFromSid());
        }
        if (value.getFromDid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getFromDid());
        }
        if (value.getToSid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getToSid());
        }
        if (value.getToDid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getToDid());
        }
        if (value.getFromPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getFromPath());
        }
        if (value.getToPath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getToPath());
        }
        if (value.getDisplayName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getDisplayName());
        }
        // type, state and errType are ints that widen to long here; findByRoute reads them back
        // with getInt. Numeric fields need no null branch.
        statement.bindLong(11, value.getType());
        statement.bindLong(12, value.getFileSize());
        statement.bindLong(13, value.getCurrentSize());
        statement.bindLong(14, value.getState());
        statement.bindLong(15, value.getTimestamp());
        if (value.getObjectJson() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getObjectJson());
        }
        statement.bindLong(17, value.getErrType());
        if (value.getErrMsg() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.getErrMsg());
        }
      }
    };
    this.__updateAdapterOfTransferObject = new EntityDeletionOrUpdateAdapter<TransferObject>(__db) {
      @Override
      public String createQuery() {
        // Every column, including id, is rewritten. The WHERE clause matches the id bound at
        // position 19, so a record whose id is not in the table changes no rows.
        return "UPDATE OR ABORT `TransferObject` SET `id` = ?,`receiverId` = ?,`finishTime` = ?,`fromSid` = ?,`fromDid` = ?,`toSid` = ?,`toDid` = ?,`fromPath` = ?,`toPath` = ?,`displayName` = ?,`type` = ?,`fileSize` = ?,`currentSize` = ?,`state` = ?,`timestamp` = ?,`objectJson` = ?,`errType` = ?,`errMsg` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TransferObject value) {
        // Positions 1 to 18 mirror the insert binding one for one, so a column added to one
        // adapter has to be added to the other in the same place.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getReceiverId());
        statement.bindLong(3, value.getFinishTime());
        if (value.getFromSid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getFromSid());
        }
        if (value.getFromDid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getFromDid());
        }
        if (value.getToSid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getToSid());
        }
        if (value.getToDid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getToDid());
        }
        if (value.getFromPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getFromPath());
        }
        if (value.getToPath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getToPath());
        }
        if (value.getDisplayName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getDisplayName());
        }
        statement.bindLong(11, value.getType());
        statement.bindLong(12, value.getFileSize());
        statement.bindLong(13, value.getCurrentSize());
        statement.bindLong(14, value.getState());
        statement.bindLong(15, value.getTimestamp());
        if (value.getObjectJson() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getObjectJson());
        }
        statement.bindLong(17, value.getErrType());
        if (value.getErrMsg() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.getErrMsg());
        }
        // The same id bound at position 1 is bound again here for the WHERE clause, so SET id = ?
        // leaves the key unchanged.
        statement.bindLong(19, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM transferobject";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM transferobject where id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that the insertion adapter reports for the new row. If the statement
   * throws, setTransactionSuccessful is skipped and endTransaction rolls the insert back.
   */
  public long insert(TransferObject transferObject) {
    // Rejects a call made from inside a suspending Room transaction before this blocking
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTransferObject.insertAndReturnId(transferObject);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, so the transaction is always closed; it commits only if
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }


  /**
   * Returns every row whose four route columns equal the arguments, ordered by newest timestamp
   * first and, for equal timestamps, by larger currentSize first. Returns an empty list when
   * nothing matches.
   */
  public List<TransferObject> findByRoute(String fromSid, String toSid, String fromPath,
      String displayName) {
    final String _sql = "SELECT * FROM transferobject WHERE fromSid = ? AND toSid = ? AND fromPath = ? AND displayName = ? order by timestamp desc, currentSize desc";
    // Takes a pooled query object sized for four arguments; the finally block gives it back
    // through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null argument is bound as NULL, but SQL's = never matches NULL, so passing null for any
    // filter yields an empty list.
    if (fromSid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromSid);
    }
    _argIndex = 2;
    if (toSid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, toSid);
    }
    _argIndex = 3;
    if (fromPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromPath);
    }
    _argIndex = 4;
    if (displayName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, displayName);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; false means the cursor is not copied into memory
    // first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a column missing from the
      // result throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finishTime");
      final int _cursorIndexOfFromSid = CursorUtil.getColumnIndexOrThrow(_cursor, "fromSid");
      final int _cursorIndexOfFromDid = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDid");
      final int _cursorIndexOfToSid = CursorUtil.getColumnIndexOrThrow(_cursor, "toSid");
      final int _cursorIndexOfToDid = CursorUtil.getColumnIndexOrThrow(_cursor, "toDid");
      final int _cursorIndexOfFromPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPath");
      final int _cursorIndexOfToPath = CursorUtil.getColumnIndexOrThrow(_cursor, "toPath");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfObjectJson = CursorUtil.getColumnIndexOrThrow(_cursor, "objectJson");
      final int _cursorIndexOfErrType = CursorUtil.getColumnIndexOrThrow(_cursor, "errType");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      // Sized to the row count so the list does not grow while it is filled.
      final List<TransferObject> _result = new ArrayList<TransferObject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpFromSid;
        // Nullable text columns are checked with isNull so that a stored NULL comes back as a Java
        // null.
        if (_cursor.isNull(_cursorIndexOfFromSid)) {
          _tmpFromSid = null;
        } else {
          _tmpFromSid = _cursor.getString(_cursorIndexOfFromSid);
        }
        final String _tmpFromDid;
        if (_cursor.isNull(_cursorIndexOfFromDid)) {
          _tmpFromDid = null;
        } else {
          _tmpFromDid = _cursor.getString(_cursorIndexOfFromDid);
        }
        final String _tmpToSid;
        if (_cursor.isNull(_cursorIndexOfToSid)) {
          _tmpToSid = null;
        } else {
          _tmpToSid = _cursor.getString(_cursorIndexOfToSid);
        }
        final String _tmpToDid;
        if (_cursor.isNull(_cursorIndexOfToDid)) {
          _tmpToDid = null;
        } else {
          _tmpToDid = _cursor.getString(_cursorIndexOfToDid);
        }
        final String _tmpFromPath;
        if (_cursor.isNull(_cursorIndexOfFromPath)) {
          _tmpFromPath = null;
        } else {
          _tmpFromPath = _cursor.getString(_cursorIndexOfFromPath);
        }
        final String _tmpToPath;
        if (_cursor.isNull(_cursorIndexOfToPath)) {
          _tmpToPath = null;
        } else {
          _tmpToPath = _cursor.getString(_cursorIndexOfToPath);
        }
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpObjectJson;
        if (_cursor.isNull(_cursorIndexOfObjectJson)) {
          _tmpObjectJson = null;
        } else {
          _tmpObjectJson = _cursor.getString(_cursorIndexOfObjectJson);
        }
        final int _tmpErrType;
        _tmpErrType = _cursor.getInt(_cursorIndexOfErrType);
        final String _tmpErrMsg;
        if (_cursor.isNull(_cursorIndexOfErrMsg)) {
          _tmpErrMsg = null;
        } else {
          _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        }
        final TransferObject _item;
        // The constructor takes fifteen fields; id, receiverId and finishTime are not among its
        // parameters and are set through setters right after.
        _item = new TransferObject(_tmpFromSid,_tmpFromDid,_tmpToSid,_tmpToDid,_tmpFromPath,_tmpToPath,_tmpDisplayName,_tmpType,_tmpFileSize,_tmpCurrentSize,_tmpState,_tmpTimestamp,_tmpObjectJson,_tmpErrType,_tmpErrMsg);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpReceiverId;
        _tmpReceiverId = _cursor.getLong(_cursorIndexOfReceiverId);
        _item.setReceiverId(_tmpReceiverId);
        final long _tmpFinishTime;
        _tmpFinishTime = _cursor.getLong(_cursorIndexOfFinishTime);
        _item.setFinishTime(_tmpFinishTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled statement happens even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rewrites the stored row that has the same id as transferObject, rolling back if the statement
   * throws. The changed-row count from handle is not returned.
   */
  public void update(TransferObject transferObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTransferObject.handle(transferObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
