/*
 * Implements PlaylistDao on a RoomDatabase, keeping playlists in video_play_list and membership
 * rows in playlist_video_cross_ref, where each row links a playlist id to a media id with an add
 * date and a play order. Writes go through insertion and update adapters or through shared
 * prepared statements that are acquired, bound, run and released, and each write sits in its own
 * transaction. Reads acquire a pooled RoomSQLiteQuery, run it with DBUtil.query, map cursor
 * columns by name onto Playlist, PlaylistCrossRef, VideoInfo or AudioInfo, and close the cursor
 * and release the query in a finally block. The same cross-ref table is joined against both
 * video_info and audio_info, matching on its videoId column. The only shared state is the database
 * plus the adapters and statements built once in the constructor.
 */
package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.Playlist;
import com.galrifen.md.database.entity.PlaylistCrossRef;
import com.galrifen.md.database.entity.audio.AudioInfo;
import com.galrifen.md.database.entity.audio.AudioInfoAndPlayListCrossRef;
import com.galrifen.md.database.entity.video.VideoInfo;
import com.galrifen.md.database.entity.video.VideoInfoAndPlayListCrossRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Each DAO method runs blocking on the caller's thread. Every method first checks that it is not
 * being called inside a suspending (coroutine) transaction, then performs one statement or one
 * query against the shared database.
 */
public final class PlaylistDaoImpl implements PlaylistDao {
   /**
    * The database that every adapter, shared statement and query in this class runs against, and
    * whose transaction calls bracket each write.
    */
   public final RoomDatabase __db;
   /**
    * Writes playlists with INSERT OR REPLACE, so a row that conflicts on a unique key, such as an
    * existing id, is replaced instead of making the insert fail.
    */
   public final EntityInsertionAdapter<Playlist> __insertionAdapterOfPlaylist;
   /**
    * Writes membership rows with INSERT OR REPLACE. Re-adding a row that clashes with an existing
    * row's unique key overwrites that row's addDate and playOrder.
    */
   public final EntityInsertionAdapter<PlaylistCrossRef> __insertionAdapterOfPlaylistCrossRef;
   /**
    * Updates a playlist row found by its current id, using UPDATE OR ABORT, so a constraint
    * violation aborts the statement and the exception reaches the caller.
    */
   public final EntityDeletionOrUpdateAdapter<Playlist> __updateAdapterOfPlaylist;
   /**
    * Reusable DELETE-by-id statement. It is acquired before binding and must be released after use
    * so the next caller can reuse it.
    */
   public final SharedSQLiteStatement __preparedStmtOfDeletePlaylist;
   /**
    * Reusable statement that changes the play order of one playlist and media pair. It follows the
    * same acquire and release discipline.
    */
   public final SharedSQLiteStatement __preparedStmtOfUpdatePlayOrder;
   /**
    * Reusable statement that removes every membership row of one playlist.
    */
   public final SharedSQLiteStatement __preparedStmtOfDeleteCrossRefsByPlaylist;

   /**
    * Builds all adapters and shared statements up front, so each method only binds values and
    * executes.
    */
   public PlaylistDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(__db) {
         @Override
         protected String createQuery() {
            // The nine placeholders follow the column list, and bind() fills indexes 1 through 9
            // in that same order. Reordering either side would store values in the wrong columns.
            return "INSERT OR REPLACE INTO `video_play_list` (`id`,`name`,`cover`,`dateAdd`,`sortType`,`is_desc`,`last_play_video_id`,`file_type`,`description`) VALUES (?,?,?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement stmt, Playlist value) {
            // A null string is bound with bindNull instead of being passed to bindString, which
            // rejects null arguments. The same null check repeats for every nullable text field
            // below.
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }

            if (value.getName() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getName());
            }

            if (value.getCover() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getCover());
            }

            // dateAdd and sortType are primitives, so they cannot be null and are bound directly
            // as longs.
            stmt.bindLong(4, value.getDateAdd());
            stmt.bindLong(5, value.getSortType());
            // The boolean is stored as an integer. For example, isDesc true binds 1 and false
            // binds 0, and the readers map any nonzero value back to true.
            int _tmp = value.isDesc() ? 1 : 0;
            stmt.bindLong(6, (long)_tmp);
            if (value.getLastPlayVideoId() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getLastPlayVideoId());
            }

            // fileType is a boxed Integer. Null is stored as NULL, and any other value is unboxed
            // and widened to a long.
            if (value.getFileType() == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindLong(8, value.getFileType().intValue());
            }

            if (value.getDescription() == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.getDescription());
            }

         }
      };
      this.__insertionAdapterOfPlaylistCrossRef = new EntityInsertionAdapter<PlaylistCrossRef>(__db) {
         @Override
         protected String createQuery() {
            // Column order here fixes the bind indexes: 1 playlistId, 2 videoId, 3 addDate, 4
            // playOrder.
            return "INSERT OR REPLACE INTO `playlist_video_cross_ref` (`playlistId`,`videoId`,`addDate`,`playOrder`) VALUES (?,?,?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement stmt, PlaylistCrossRef value) {
            if (value.getPlaylistId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getPlaylistId());
            }

            if (value.getVideoId() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getVideoId());
            }

            // addDate and playOrder are primitives and are always bound, so neither column ever
            // receives NULL from this adapter.
            stmt.bindLong(3, value.getAddDate());
            stmt.bindLong(4, value.getPlayOrder());
         }
      };
      this.__updateAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
         @Override
         protected String createQuery() {
            // SET rewrites all nine columns, including id. The tenth placeholder in the WHERE
            // clause selects the row to change.
            return "UPDATE OR ABORT `video_play_list` SET `id` = ?,`name` = ?,`cover` = ?,`dateAdd` = ?,`sortType` = ?,`is_desc` = ?,`last_play_video_id` = ?,`file_type` = ?,`description` = ? WHERE `id` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement stmt, Playlist value) {
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }

            if (value.getName() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getName());
            }

            if (value.getCover() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getCover());
            }

            stmt.bindLong(4, value.getDateAdd());
            stmt.bindLong(5, value.getSortType());
            int _tmp = value.isDesc() ? 1 : 0;
            stmt.bindLong(6, (long)_tmp);
            if (value.getLastPlayVideoId() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getLastPlayVideoId());
            }

            if (value.getFileType() == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindLong(8, value.getFileType().intValue());
            }

            if (value.getDescription() == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.getDescription());
            }

            // Index 10 feeds the WHERE clause with the entity's own id. A playlist therefore
            // updates the row that already has that id, and id is written back unchanged.
            if (value.getId() == null) {
               stmt.bindNull(10);
            } else {
               stmt.bindString(10, value.getId());
            }

         }
      };
      // The rename statement is created but never kept or used by this DAO.
      new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "UPDATE video_play_list SET name = ? WHERE id = ?";
            return _query;
         }
      };
      // Deletes one playlist row by primary id. The statement names only video_play_list.
      this.__preparedStmtOfDeletePlaylist = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "DELETE FROM video_play_list WHERE id = ?";
            return _query;
         }
      };
      // Placeholders bind in this order: new playOrder, then playlistId, then videoId.
      this.__preparedStmtOfUpdatePlayOrder = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "UPDATE playlist_video_cross_ref SET playOrder = ? WHERE playlistId = ? AND videoId = ?";
            return _query;
         }
      };
      // Removes every membership row whose playlistId matches, whatever media each row points to.
      this.__preparedStmtOfDeleteCrossRefsByPlaylist = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "DELETE FROM playlist_video_cross_ref WHERE playlistId = ?";
            return _query;
         }
      };
   }

   @Override
   public void insertPlaylist(Playlist playlist) {
      // Room rejects blocking DAO calls made from inside a suspending transaction, so each method
      // checks this before touching the database.
      this.__db.assertNotSuspendingTransaction();
      // The begin, mark successful, end pattern commits only if insert returns normally. If it
      // throws, setTransactionSuccessful is skipped and endTransaction rolls back.
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfPlaylist.insert(playlist);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void updatePlaylist(Playlist playlist) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // handle returns the number of rows changed, and that count is dropped here. A playlist
         // whose id matches no row changes nothing and raises no error.
         this.__updateAdapterOfPlaylist.handle(playlist);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void updatePlaylists(Playlist... playlists) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // All playlists are updated inside one transaction. An exception on any of them skips
         // setTransactionSuccessful, so the earlier updates in the same call are rolled back as
         // well.
         this.__updateAdapterOfPlaylist.handleMultiple(playlists);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void deletePlaylist(String id) {
      this.__db.assertNotSuspendingTransaction();
      // acquire hands out the shared compiled statement if it is free. The finally block must
      // release it so later calls can reuse it.
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeletePlaylist.acquire();
      int _argIndex = 1;
      // There is no null branch here, so a null id fails at bind time before the transaction
      // starts.
      _stmt.bindString(_argIndex, id);

      this.__db.beginTransaction();

      try {
         // The affected-row count is ignored, so deleting a missing id completes silently.
         // Membership rows for the playlist are cleared separately through
         // deleteCrossRefsByPlaylistId.
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Release happens after endTransaction, inside finally, so the statement goes back to the
         // pool even when the delete throws.
         this.__preparedStmtOfDeletePlaylist.release(_stmt);
      }

   }

   @Override
   public void insertCrossRefs(PlaylistCrossRef... crossRefs) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // Every cross-ref is inserted within one transaction, so a failure on any element rolls
         // back the whole batch. An empty array inserts nothing and still commits.
         this.__insertionAdapterOfPlaylistCrossRef.insert(crossRefs);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void updatePlayOrder(String playlistId, String videoId, int playOrder) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdatePlayOrder.acquire();
      int _argIndex = 1;
      // Binding follows the SQL's placeholder order. For example, updatePlayOrder("p1", "v9", 3)
      // binds 3, "p1", "v9", giving SET playOrder = 3 WHERE playlistId = 'p1' AND videoId = 'v9'.
      _stmt.bindLong(_argIndex, playOrder);
      ++_argIndex;
      _stmt.bindString(_argIndex, playlistId);

      ++_argIndex;
      _stmt.bindString(_argIndex, videoId);

      this.__db.beginTransaction();

      try {
         // If no membership row matches the pair, zero rows change. This statement updates only
         // and never inserts a row.
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfUpdatePlayOrder.release(_stmt);
      }

   }

   @Override
   public void deleteCrossRefsByPlaylistId(String playlistId) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteCrossRefsByPlaylist.acquire();
      int _argIndex = 1;
      // Neither this method nor the other shared statements handle a null argument; bindString is
      // given the value directly.
      _stmt.bindString(_argIndex, playlistId);

      this.__db.beginTransaction();

      try {
         // Removes every matching membership row in one statement. A playlist that has none simply
         // affects zero rows.
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteCrossRefsByPlaylist.release(_stmt);
      }

   }

   @Override
   public void deleteVideoCrossRefs(String playlistId, String... videoIds) {
      this.__db.assertNotSuspendingTransaction();
      // The IN list length depends on how many ids are passed, so the SQL is assembled on each
      // call and compiled with compileStatement instead of using a shared statement.
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM playlist_video_cross_ref WHERE playlistId = ");
      _stringBuilder.append("?");
      _stringBuilder.append(" AND videoId IN (");
      int _inputSize = videoIds.length;
      // appendPlaceholders writes one "?" per id, separated by commas. Three ids yield "... AND
      // videoId IN (?,?,?) ". Zero ids yield "IN ()", which SQLite treats as matching no rows.
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(") ");
      String _sql = _stringBuilder.toString();
      SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
      int _argIndex = 1;
      // Index 1 is the playlist id, so the video ids occupy indexes 2 through n+1. With ids {"a",
      // "b"}, "a" goes to 2 and "b" to 3.
      _stmt.bindString(_argIndex, playlistId);

      ++_argIndex;
      for (String _item : videoIds) {
         // A null id is bound as NULL. Because videoId IN (NULL) never evaluates to true, that
         // entry deletes nothing.
         if (_item == null) {
            _stmt.bindNull(_argIndex);
         } else {
            _stmt.bindString(_argIndex, _item);
         }

         ++_argIndex;
      }

      // The delete runs in its own transaction, committed only if executeUpdateDelete returns
      // without throwing.
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public Playlist findPlaylistById(String id) {
      String _sql = "SELECT * FROM video_play_list where id = ?";
      // Takes a pooled query object sized for one argument. release() in finally returns it to the
      // pool.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindString(_argIndex, id);

      this.__db.assertNotSuspendingTransaction();
      // Runs the query with no cancellation signal. The cursor must be closed in finally whatever
      // happens during mapping.
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      Playlist _result;
      try {
         // Columns are looked up by name, so the order that SELECT * returns them in does not
         // matter. A missing column throws instead of reading the wrong index.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
         int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
         int _cursorIndexOfDateAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdd");
         int _cursorIndexOfSortType = CursorUtil.getColumnIndexOrThrow(_cursor, "sortType");
         int _cursorIndexOfIsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "is_desc");
         int _cursorIndexOfLastPlayVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_video_id");
         int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
         int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
         // Only the first row is mapped. An empty result returns null, and any further rows are
         // ignored.
         if (_cursor.moveToFirst()) {
            _result = new Playlist();
            _result.setId(_cursor.getString(_cursorIndexOfId));
            _result.setName(_cursor.getString(_cursorIndexOfName));
            _result.setCover(_cursor.getString(_cursorIndexOfCover));
            _result.setDateAdd(_cursor.getLong(_cursorIndexOfDateAdd));
            _result.setSortType(_cursor.getInt(_cursorIndexOfSortType));
            // is_desc maps back to a boolean, with 0 becoming false and any other integer becoming
            // true.
            int _tmp = _cursor.getInt(_cursorIndexOfIsDesc);
            _result.setDesc(_tmp != 0);
            _result.setLastPlayVideoId(_cursor.getString(_cursorIndexOfLastPlayVideoId));
            Integer _tmpFileType;
            // file_type is checked for NULL first so that an absent type stays null instead of
            // being read as a number.
            if (_cursor.isNull(_cursorIndexOfFileType)) {
               _tmpFileType = null;
            } else {
               _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
            }

            _result.setFileType(_tmpFileType);
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
         } else {
            _result = null;
         }
      } finally {
         // Closing the cursor and releasing the pooled query happen in finally, so both are freed
         // even if mapping throws.
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public Playlist findPlaylistByNameAndType(String name, int fileType) {
      // Looks up by name and type together. If several playlists share both, only the first row
      // the query returns is mapped, and no ordering is specified.
      String _sql = "SELECT * FROM video_play_list where name = ? AND file_type = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      _statement.bindString(_argIndex, name);

      ++_argIndex;
      // The int fileType is bound with bindLong, the widest integer binding available.
      _statement.bindLong(_argIndex, fileType);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      Playlist _result;
      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
         int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
         int _cursorIndexOfDateAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdd");
         int _cursorIndexOfSortType = CursorUtil.getColumnIndexOrThrow(_cursor, "sortType");
         int _cursorIndexOfIsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "is_desc");
         int _cursorIndexOfLastPlayVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_video_id");
         int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
         int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
         if (_cursor.moveToFirst()) {
            _result = new Playlist();
            _result.setId(_cursor.getString(_cursorIndexOfId));
            _result.setName(_cursor.getString(_cursorIndexOfName));
            _result.setCover(_cursor.getString(_cursorIndexOfCover));
            _result.setDateAdd(_cursor.getLong(_cursorIndexOfDateAdd));
            _result.setSortType(_cursor.getInt(_cursorIndexOfSortType));
            int _tmp = _cursor.getInt(_cursorIndexOfIsDesc);
            _result.setDesc(_tmp != 0);
            _result.setLastPlayVideoId(_cursor.getString(_cursorIndexOfLastPlayVideoId));
            Integer _tmpFileType;
            if (_cursor.isNull(_cursorIndexOfFileType)) {
               _tmpFileType = null;
            } else {
               _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
            }

            _result.setFileType(_tmpFileType);
            _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
         } else {
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<PlaylistCrossRef> getCrossRefsByPlaylistId(String playlistId) {
      // Returns every membership row for one playlist, whether it points at a video or an audio
      // entry, with no ORDER BY.
      String _sql = "SELECT * FROM playlist_video_cross_ref where playlistId = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindString(_argIndex, playlistId);

      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      try {
         int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
         int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
         int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
         // The list is pre-sized from the cursor's row count. An empty result gives an empty list,
         // never null.
         ArrayList<PlaylistCrossRef> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // Constructor arguments follow the column order: playlistId, videoId, addDate,
            // playOrder.
            PlaylistCrossRef _item = new PlaylistCrossRef(_cursor.getString(_cursorIndexOfPlaylistId), _cursor.getString(_cursorIndexOfVideoId), _cursor.getLong(_cursorIndexOfAddDate), _cursor.getInt(_cursorIndexOfPlayOrder));
            _result.add(_item);
         }

         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public PlaylistCrossRef getCrossRef(String playlistId, String videoId) {
      // Fetches at most one membership row for a playlist and media pair. If none exists, it
      // returns null.
      String _sql = "SELECT * FROM playlist_video_cross_ref where playlistId = ? AND videoId = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      _statement.bindString(_argIndex, playlistId);

      ++_argIndex;
      _statement.bindString(_argIndex, videoId);

      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      PlaylistCrossRef _result;
      try {
         int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
         int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
         int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
         // Only the first row is mapped. If several rows matched the pair, the rest would be
         // ignored.
         if (_cursor.moveToFirst()) {
            _result = new PlaylistCrossRef(_cursor.getString(_cursorIndexOfPlaylistId), _cursor.getString(_cursorIndexOfVideoId), _cursor.getLong(_cursorIndexOfAddDate), _cursor.getInt(_cursorIndexOfPlayOrder));
         } else {
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<VideoInfoAndPlayListCrossRef> getVideosInPlaylist(String playlistId) {
      // Joins membership rows to video_info on the media id. The rows returned carry the columns
      // of both tables, and each row becomes one video paired with its cross-ref.
      String _sql = "SELECT * FROM video_info\n            INNER JOIN playlist_video_cross_ref \n            ON video_info.id=playlist_video_cross_ref.videoId \n            WHERE playlist_video_cross_ref.playlistId=?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindString(_argIndex, playlistId);

      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      try {
         // Video columns and cross-ref columns are resolved from the same joined cursor. This
         // works because the shown names, such as id against playlistId and videoId, differ
         // between the two tables.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time");
         int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_folder");
         int _cursorIndexOfDateModify = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modify");
         int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
         int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
         int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
         int _cursorIndexOfRotationDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation_degrees");
         int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
         int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int _cursorIndexOfIsExternalSd = CursorUtil.getColumnIndexOrThrow(_cursor, "is_external_sd");
         int _cursorIndexOfIsEncrpypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrpypted");
         int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
         int _cursorIndexOfIsLoadDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_detail");
         int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
         int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
         int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
         int _cursorIndexOfNoMeida = CursorUtil.getColumnIndexOrThrow(_cursor, "no_meida");
         int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
         int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
         int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
         int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
         int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
         int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
         int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
         int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
         // Capacity comes from the number of joined rows, which is one entry per matching
         // membership row.
         ArrayList<VideoInfoAndPlayListCrossRef> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            VideoInfo _tmpVideo;
            // A VideoInfo is built when any of its columns is non-null. Because the inner join
            // requires video_info.id = videoId, and NULL never compares equal, id is non-null on
            // every returned row and this branch is taken.
            if (!_cursor.isNull(_cursorIndexOfId) || !_cursor.isNull(_cursorIndexOfDurationTime) || !_cursor.isNull(_cursorIndexOfParentFolder) || !_cursor.isNull(_cursorIndexOfDateModify) || !_cursor.isNull(_cursorIndexOfResolution) || !_cursor.isNull(_cursorIndexOfWidth) || !_cursor.isNull(_cursorIndexOfHeight) || !_cursor.isNull(_cursorIndexOfRotationDegrees) || !_cursor.isNull(_cursorIndexOfSize) || !_cursor.isNull(_cursorIndexOfMimeType) || !_cursor.isNull(_cursorIndexOfIsExternalSd) || !_cursor.isNull(_cursorIndexOfIsEncrpypted) || !_cursor.isNull(_cursorIndexOfIsNew) || !_cursor.isNull(_cursorIndexOfIsLoadDetail) || !_cursor.isNull(_cursorIndexOfAudioPath) || !_cursor.isNull(_cursorIndexOfThumbnailPath) || !_cursor.isNull(_cursorIndexOfIsHidden) || !_cursor.isNull(_cursorIndexOfNoMeida) || !_cursor.isNull(_cursorIndexOfPath) || !_cursor.isNull(_cursorIndexOfTitle) || !_cursor.isNull(_cursorIndexOfMediaId) || !_cursor.isNull(_cursorIndexOfExt) || !_cursor.isNull(_cursorIndexOfInsertTime)) {
               String _tmpId = _cursor.getString(_cursorIndexOfId);
               long _tmpDurationTime = _cursor.getLong(_cursorIndexOfDurationTime);
               String _tmpParentFolder = _cursor.getString(_cursorIndexOfParentFolder);
               long _tmpDateModify = _cursor.getLong(_cursorIndexOfDateModify);
               String _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
               int _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
               int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
               int _tmpRotationDegrees = _cursor.getInt(_cursorIndexOfRotationDegrees);
               long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
               String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
               boolean _tmpIsExternalSd = _cursor.getInt(_cursorIndexOfIsExternalSd) != 0;
               // is_encrpypted is read as a nullable Boolean in two steps: NULL becomes null, 0
               // becomes false, and any other integer becomes true.
               Boolean _tmpIsEncrpypted;
               Integer _tmp;
               if (_cursor.isNull(_cursorIndexOfIsEncrpypted)) {
                  _tmp = null;
               } else {
                  _tmp = _cursor.getInt(_cursorIndexOfIsEncrpypted);
               }

               if (_tmp == null) {
                  _tmpIsEncrpypted = null;
               } else {
                  _tmpIsEncrpypted = _tmp != 0;
               }

               // These flags are primitive booleans, read with the same nonzero-means-true rule as
               // is_external_sd.
               boolean _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew) != 0;
               boolean _tmpIsLoadDetail = _cursor.getInt(_cursorIndexOfIsLoadDetail) != 0;
               String _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
               String _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
               int _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden);
               int _tmpNoMeida = _cursor.getInt(_cursorIndexOfNoMeida);
               // The constructor takes eighteen values. path, title, media_id, ext and insert_time
               // are not constructor parameters, so they are applied through setters afterwards.
               _tmpVideo = new VideoInfo(_tmpId, _tmpDurationTime, _tmpParentFolder, _tmpDateModify, _tmpResolution, _tmpWidth, _tmpHeight, _tmpRotationDegrees, _tmpSize, _tmpMimeType, _tmpIsExternalSd, _tmpIsEncrpypted, _tmpIsNew, _tmpIsLoadDetail, _tmpAudioPath, _tmpThumbnailPath, _tmpIsHidden, _tmpNoMeida);
               _tmpVideo.setPath(_cursor.getString(_cursorIndexOfPath));
               _tmpVideo.setTitle(_cursor.getString(_cursorIndexOfTitle));
               _tmpVideo.setMediaId(_cursor.getString(_cursorIndexOfMediaId));
               _tmpVideo.setExt(_cursor.getString(_cursorIndexOfExt));
               _tmpVideo.setInsertTime(_cursor.getLong(_cursorIndexOfInsertTime));
            } else {
               _tmpVideo = null;
            }

            PlaylistCrossRef _tmpCrossRef;
            // The cross-ref is null only when all four of its columns are NULL. Since the join's
            // WHERE clause needs playlistId to equal the argument, a row always has that column
            // set and a cross-ref is built.
            if (_cursor.isNull(_cursorIndexOfPlaylistId) && _cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfAddDate) && _cursor.isNull(_cursorIndexOfPlayOrder)) {
               _tmpCrossRef = null;
            } else {
               String _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
               String _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
               long _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
               int _tmpPlayOrder = _cursor.getInt(_cursorIndexOfPlayOrder);
               _tmpCrossRef = new PlaylistCrossRef(_tmpPlaylistId, _tmpVideoId, _tmpAddDate, _tmpPlayOrder);
            }

            // Each result pairs the media entity with the membership row that linked it, which
            // keeps playOrder and addDate available alongside the video.
            VideoInfoAndPlayListCrossRef _item = new VideoInfoAndPlayListCrossRef(_tmpVideo, _tmpCrossRef);
            _result.add(_item);
         }

         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public List<AudioInfoAndPlayListCrossRef> getAudioInPlaylist(String playlistId) {
      // Same join as the video query, but against audio_info. Audio ids are stored in the
      // cross-ref's videoId column, so one membership table serves both media kinds.
      String _sql = "SELECT * FROM audio_info\n            INNER JOIN playlist_video_cross_ref \n            ON audio_info.id=playlist_video_cross_ref.videoId \n            WHERE playlist_video_cross_ref.playlistId=?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindString(_argIndex, playlistId);

      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time");
         int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_folder");
         int _cursorIndexOfDateModify = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modify");
         int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
         int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int _cursorIndexOfIsExternalSd = CursorUtil.getColumnIndexOrThrow(_cursor, "is_external_sd");
         int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
         int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
         int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
         int _cursorIndexOfArtistId = CursorUtil.getColumnIndexOrThrow(_cursor, "artist_id");
         int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
         int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
         int _cursorIndexOfNoMeida = CursorUtil.getColumnIndexOrThrow(_cursor, "no_meida");
         int _cursorIndexOfIsLoadDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_detail");
         int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
         int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
         int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
         int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
         int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
         int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
         int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
         int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
         ArrayList<AudioInfoAndPlayListCrossRef> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            AudioInfo _tmpAudio;
            // The AudioInfo is built if any audio column is non-null. As with the video query, the
            // equality join guarantees id is non-null on each row.
            if (!_cursor.isNull(_cursorIndexOfId) || !_cursor.isNull(_cursorIndexOfDurationTime) || !_cursor.isNull(_cursorIndexOfParentFolder) || !_cursor.isNull(_cursorIndexOfDateModify) || !_cursor.isNull(_cursorIndexOfSize) || !_cursor.isNull(_cursorIndexOfMimeType) || !_cursor.isNull(_cursorIndexOfIsExternalSd) || !_cursor.isNull(_cursorIndexOfIsNew) || !_cursor.isNull(_cursorIndexOfIsHidden) || !_cursor.isNull(_cursorIndexOfArtist) || !_cursor.isNull(_cursorIndexOfArtistId) || !_cursor.isNull(_cursorIndexOfAlbum) || !_cursor.isNull(_cursorIndexOfAlbumId) || !_cursor.isNull(_cursorIndexOfNoMeida) || !_cursor.isNull(_cursorIndexOfIsLoadDetail) || !_cursor.isNull(_cursorIndexOfPath) || !_cursor.isNull(_cursorIndexOfTitle) || !_cursor.isNull(_cursorIndexOfMediaId) || !_cursor.isNull(_cursorIndexOfExt) || !_cursor.isNull(_cursorIndexOfInsertTime)) {
               String _tmpId = _cursor.getString(_cursorIndexOfId);
               long _tmpDurationTime = _cursor.getLong(_cursorIndexOfDurationTime);
               String _tmpParentFolder = _cursor.getString(_cursorIndexOfParentFolder);
               long _tmpDateModify = _cursor.getLong(_cursorIndexOfDateModify);
               long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
               String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
               boolean _tmpIsExternalSd = _cursor.getInt(_cursorIndexOfIsExternalSd) != 0;
               boolean _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew) != 0;
               // is_hidden and no_meida stay plain ints, not booleans, because they are passed to
               // the constructor as read.
               int _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden);
               String _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
               long _tmpArtistId = _cursor.getLong(_cursorIndexOfArtistId);
               String _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
               long _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
               int _tmpNoMeida = _cursor.getInt(_cursorIndexOfNoMeida);
               boolean _tmpIsLoadDetail = _cursor.getInt(_cursorIndexOfIsLoadDetail) != 0;
               // The constructor covers fifteen columns. path, title, media_id, ext and
               // insert_time follow through setters.
               _tmpAudio = new AudioInfo(_tmpId, _tmpDurationTime, _tmpParentFolder, _tmpDateModify, _tmpSize, _tmpMimeType, _tmpIsExternalSd, _tmpIsNew, _tmpIsHidden, _tmpArtist, _tmpArtistId, _tmpAlbum, _tmpAlbumId, _tmpNoMeida, _tmpIsLoadDetail);
               _tmpAudio.setPath(_cursor.getString(_cursorIndexOfPath));
               _tmpAudio.setTitle(_cursor.getString(_cursorIndexOfTitle));
               _tmpAudio.setMediaId(_cursor.getString(_cursorIndexOfMediaId));
               _tmpAudio.setExt(_cursor.getString(_cursorIndexOfExt));
               _tmpAudio.setInsertTime(_cursor.getLong(_cursorIndexOfInsertTime));
            } else {
               _tmpAudio = null;
            }

            PlaylistCrossRef _tmpCrossRef;
            // Same all-columns-null test as the video query. A row whose playlistId matched always
            // yields a non-null cross-ref here.
            if (_cursor.isNull(_cursorIndexOfPlaylistId) && _cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfAddDate) && _cursor.isNull(_cursorIndexOfPlayOrder)) {
               _tmpCrossRef = null;
            } else {
               String _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
               String _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
               long _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
               int _tmpPlayOrder = _cursor.getInt(_cursorIndexOfPlayOrder);
               _tmpCrossRef = new PlaylistCrossRef(_tmpPlaylistId, _tmpVideoId, _tmpAddDate, _tmpPlayOrder);
            }

            // Wraps the audio entity and its membership row together, in cursor order, with no
            // ORDER BY.
            AudioInfoAndPlayListCrossRef _item = new AudioInfoAndPlayListCrossRef(_tmpAudio, _tmpCrossRef);
            _result.add(_item);
         }

         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public List<Playlist> getPlaylistsByFileType(int fileType) {
      // Lists every playlist of one file type in the order SQLite returns them. Rows whose
      // file_type is NULL never equal the bound value and are excluded.
      String _sql = "SELECT * FROM video_play_list where file_type = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindLong(_argIndex, fileType);
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
         int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
         int _cursorIndexOfDateAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdd");
         int _cursorIndexOfSortType = CursorUtil.getColumnIndexOrThrow(_cursor, "sortType");
         int _cursorIndexOfIsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "is_desc");
         int _cursorIndexOfLastPlayVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_video_id");
         int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
         int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
         // The list is pre-sized to the row count. No matching playlists yields an empty list.
         ArrayList<Playlist> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            Playlist _item = new Playlist();
            _item.setId(_cursor.getString(_cursorIndexOfId));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setCover(_cursor.getString(_cursorIndexOfCover));
            _item.setDateAdd(_cursor.getLong(_cursorIndexOfDateAdd));
            _item.setSortType(_cursor.getInt(_cursorIndexOfSortType));
            int _tmp = _cursor.getInt(_cursorIndexOfIsDesc);
            _item.setDesc(_tmp != 0);
            _item.setLastPlayVideoId(_cursor.getString(_cursorIndexOfLastPlayVideoId));
            Integer _tmpFileType;
            // This query matched on a concrete file_type, so the NULL branch is not reached for
            // its rows, but the mapping is the same as in the single-row readers.
            if (_cursor.isNull(_cursorIndexOfFileType)) {
               _tmpFileType = null;
            } else {
               _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
            }

            _item.setFileType(_tmpFileType);
            _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _result.add(_item);
         }

         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public int countByVideoId(String videoId) {
      // Counts membership rows that reference this media id across all playlists. One entry in
      // each of three playlists gives 3.
      String _sql = "SELECT count(*) FROM playlist_video_cross_ref where videoId = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      _statement.bindString(_argIndex, videoId);

      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      try {
         // count(*) yields exactly one row, so moveToFirst succeeds and column 0 holds the count.
         // The 0 fallback covers a cursor with no rows.
         return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }
}
