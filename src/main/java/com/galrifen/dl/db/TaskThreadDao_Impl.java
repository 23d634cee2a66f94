/*
 * Reads and writes DbTaskThread rows through Room, grouped by a task key: it inserts batches,
 * deletes all rows of one key, and loads them back. The constructor prepares the insert adapter
 * and a shared delete statement once, and the methods reuse them. Writes run between begin,
 * setTransactionSuccessful and end, so a failure rolls the whole write back. Reads map each cursor
 * row into a new DbTaskThread.
 */
package com.galrifen.dl.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class TaskThreadDao_Impl implements TaskThreadDao {
   public final RoomDatabase database;
   /**
    * Binds one DbTaskThread per row of the INSERT OR REPLACE statement.
    */
   public final EntityInsertionAdapter<DbTaskThread> insertionAdapter;
   /**
    * Pooled statement; each acquire must be matched by a release.
    */
   public final SharedSQLiteStatement deleteByKeyStatement;

   public TaskThreadDao_Impl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter(database) {
         @Override
         public String createQuery() {
            // OR REPLACE makes a row that collides on a unique key overwrite the old one instead
            // of failing.
            return "INSERT OR REPLACE INTO `DbTaskThread` (`task_key`,`position`,`length`,`ready_len`,`time`,`retry_count`,`ext_url`,`ext_filename`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object entity) {
            DbTaskThread taskThread = (DbTaskThread) entity;
            // Bind indexes are 1-based and follow the column order in the query, from task_key at
            // 1 to ext_filename at 8; null strings become SQL NULL.
            if (taskThread.taskKey == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, taskThread.taskKey);
            }

            statement.bindLong(2, taskThread.position);
            statement.bindLong(3, taskThread.length);
            statement.bindLong(4, taskThread.readyLength);
            statement.bindLong(5, taskThread.time);
            statement.bindLong(6, taskThread.retryCount);
            if (taskThread.extUrl == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, taskThread.extUrl);
            }

            if (taskThread.extFilename == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, taskThread.extFilename);
            }

         }
      };
      new EntityDeletionOrUpdateAdapter(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM `DbTaskThread` WHERE `task_key` = ? AND `position` = ? AND `ext_url` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object entity) {
            DbTaskThread taskThread = (DbTaskThread) entity;
            if (taskThread.taskKey == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, taskThread.taskKey);
            }

            statement.bindLong(2, taskThread.position);
            if (taskThread.extUrl == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, taskThread.extUrl);
            }

         }
      };
      this.deleteByKeyStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM DbTaskThread WHERE task_key = ?";
         }
      };
   }

   /**
    * The whole array is written in one transaction; if any insert throws, endTransaction runs
    * without the success mark and none of the rows are kept.
    */
   public void insertAll(DbTaskThread... taskThreads) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.insertionAdapter.insert(taskThreads);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   /**
    * A null key binds NULL, and task_key = NULL matches no row in SQL, so nothing is deleted.
    */
   public void deleteByTaskKey(String taskKey) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.deleteByKeyStatement.acquire();
      if (taskKey == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, taskKey);
      }

      this.database.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         // Released after endTransaction so the statement returns to the pool even when the update
         // throws.
         this.deleteByKeyStatement.release(statement);
      }

   }

   /**
    * Row order follows SQLite since there is no ORDER BY; no match or a null key yields an empty
    * list.
    */
   public List<DbTaskThread> findByTaskKey(String taskKey) {
      String sql = "SELECT * FROM DbTaskThread WHERE task_key = ?";
      // Pooled query with one bind slot, returned through release in the finally block.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
      if (taskKey == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, taskKey);
      }

      this.database.assertNotSuspendingTransaction();
      // false skips copying the result into a separate cursor; null means no cancellation signal.
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      ArrayList<DbTaskThread> result;
      try {
         // Column positions are resolved by name once, before the loop; a missing column throws
         // rather than reading a wrong index.
         int taskKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "task_key");
         int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
         int lengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "length");
         int readyLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ready_len");
         int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
         int retryCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retry_count");
         int extUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext_url");
         int extFilenameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext_filename");
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            String rowTaskKey = cursor.getString(taskKeyIndex);
            long position = cursor.getLong(positionIndex);
            long length = cursor.getLong(lengthIndex);
            long readyLength = cursor.getLong(readyLengthIndex);
            long time = cursor.getLong(timeIndex);
            int retryCount = cursor.getInt(retryCountIndex);
            String extUrl = cursor.getString(extUrlIndex);
            String extFilename = cursor.getString(extFilenameIndex);
            result.add(new DbTaskThread(rowTaskKey, position, length, readyLength, time, retryCount, extUrl, extFilename));
         }
      } finally {
         // Runs even when mapping a row throws, so the cursor is closed and the query returned to
         // the pool.
         cursor.close();
         query.release();
      }

      return result;
   }
}
