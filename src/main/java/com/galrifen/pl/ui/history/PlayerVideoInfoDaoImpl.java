/*
 * Persists and reads PlayerVideoInfo rows through Room. The constructor builds Room helpers around
 * the supplied database: an insert-or-replace adapter, a delete-by-id adapter, an update-by-id
 * adapter, and shared DELETE statements, one of which deleteAll uses. The bind methods and
 * entityFromCursor map the same 26 columns, and siteInfoConverter turns siteInfo into and out of a
 * string column. deleteAll clears the table inside a transaction. getAll reads every row with the
 * largest play_time first, turning each cursor row into an entity through entityFromCursor.
 */
package com.galrifen.pl.ui.history;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.pl.ui.PlayerVideoInfo;
import com.galrifen.pl.ui.model.SiteInfoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write runs an acquired statement inside a begin, setTransactionSuccessful and
 * endTransaction sequence. Each read acquires a pooled RoomSQLiteQuery, which is released only
 * after its cursor is closed.
 */
public final class PlayerVideoInfoDaoImpl implements PlayerVideoInfoDao {
    /**
     * Database that every statement and query here is compiled against; it also owns the
     * transactions that deleteAll opens.
     */
    public final RoomDatabase database;

    /**
     * One converter instance serves both directions: fromSiteInfo when binding column 21 and
     * toSiteInfo when reading site_info back. A row only round-trips if the two calls reverse each
     * other.
     */
    public final SiteInfoConverter siteInfoConverter = new SiteInfoConverter();

    /**
     * Compiled DELETE for the whole table. A SharedSQLiteStatement hands out one reusable
     * statement, so every acquire in deleteAll is paired with a release in its finally block.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    /**
     * Only builds the helpers; no SQL is executed in the constructor.
     */
    public PlayerVideoInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binding positions must match the column list in createQuery one for one: positions 1 to
        // 26 run from thumbnail_path to audio_track_id. Every nullable string is bound as SQL NULL
        // when absent, never as text.
        new EntityInsertionAdapter<PlayerVideoInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PlayerVideoInfo value) {
                String thumbnailPath = value.thumbnailPath;
                if (thumbnailPath == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, thumbnailPath);
                }
                // id goes to the second placeholder, which the INSERT wraps in nullif(?, 0).
                statement.bindLong(2, value.id);
                String videoId = value.videoId;
                if (videoId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, videoId);
                }
                statement.bindLong(4, value.currentPosition);
                // The type column stores the result of resolveType(), not the type field itself.
                // entityFromCursor writes the stored value straight back into the type field.
                statement.bindLong(5, value.resolveType());
                String title = value.title;
                if (title == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, title);
                }
                statement.bindLong(7, value.durationTime);
                statement.bindLong(8, value.playTime);
                statement.bindLong(9, value.decoderType);
                String subtitlePath = value.subtitlePath;
                if (subtitlePath == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, subtitlePath);
                }
                statement.bindLong(11, value.subtitleOffset);
                statement.bindLong(12, value.subtitleTextSize);
                statement.bindLong(13, value.subtitleColor);
                statement.bindLong(14, value.subtitleBackgroundColor);
                statement.bindLong(15, value.subtitleTextAlignment);
                statement.bindLong(16, value.subtitleTextPosition);
                // subtitleBottomFactor is bound as a double here and read back with getFloat in
                // entityFromCursor.
                statement.bindDouble(17, value.subtitleBottomFactor);
                String commonExt = value.commonExt;
                if (commonExt == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, commonExt);
                }
                String selectedSubtitleIdOrPath = value.selectedSubtitleIdOrPath;
                if (selectedSubtitleIdOrPath == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, selectedSubtitleIdOrPath);
                }
                statement.bindLong(20, value.videoMode);
                // siteInfo is first turned into a string by the shared converter; a null result is
                // stored as NULL in site_info.
                String siteInfo = PlayerVideoInfoDaoImpl.this.siteInfoConverter.fromSiteInfo(value.siteInfo);
                if (siteInfo == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, siteInfo);
                }
                String pageUrl = value.pageUrl;
                if (pageUrl == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, pageUrl);
                }
                String parseFid = value.parseFid;
                if (parseFid == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, parseFid);
                }
                String referrer = value.referrer;
                if (referrer == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, referrer);
                }
                String header = value.header;
                if (header == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, header);
                }
                String audioTrackId = value.audioTrackId;
                if (audioTrackId == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, audioTrackId);
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so id 0 inserts NULL while id 7 inserts
                // 7. OR REPLACE overwrites a row whose key already exists instead of failing the
                // insert.
                return "INSERT OR REPLACE INTO `PlayerVideoInfo` (`thumbnail_path`,`id`,`videoid`,`current_pos`,`type`,`title`,`duration_time`,`play_time`,`decoder_type`,`subbtitle_path`,`subbtitle_offset`,`subbtitle_text_size`,`subbtitle_color`,`subbtitle_background_color`,`subbtitle_text_alignment`,`subbtitle_text_position`,`subbtitle_bottom_factor`,`common_ext`,`selectedSubtitleIdOrPath`,`video_mode`,`site_info`,`page_url`,`parse_fid`,`referrer`,`header`,`audio_track_id`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<PlayerVideoInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PlayerVideoInfo value) {
                // Only the key is bound, so the entity's other fields play no part in the delete.
                statement.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `PlayerVideoInfo` WHERE `id` = ?";
            }
        };
        // Binds the same 26 columns as the insert adapter at positions 1 to 26, then binds id
        // again at position 27 for the WHERE clause, so the row is found by the entity's current
        // id.
        new EntityDeletionOrUpdateAdapter<PlayerVideoInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PlayerVideoInfo value) {
                String thumbnailPath = value.thumbnailPath;
                if (thumbnailPath == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, thumbnailPath);
                }
                statement.bindLong(2, value.id);
                String videoId = value.videoId;
                if (videoId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, videoId);
                }
                statement.bindLong(4, value.currentPosition);
                statement.bindLong(5, value.resolveType());
                String title = value.title;
                if (title == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, title);
                }
                statement.bindLong(7, value.durationTime);
                statement.bindLong(8, value.playTime);
                statement.bindLong(9, value.decoderType);
                String subtitlePath = value.subtitlePath;
                if (subtitlePath == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, subtitlePath);
                }
                statement.bindLong(11, value.subtitleOffset);
                statement.bindLong(12, value.subtitleTextSize);
                statement.bindLong(13, value.subtitleColor);
                statement.bindLong(14, value.subtitleBackgroundColor);
                statement.bindLong(15, value.subtitleTextAlignment);
                statement.bindLong(16, value.subtitleTextPosition);
                statement.bindDouble(17, value.subtitleBottomFactor);
                String commonExt = value.commonExt;
                if (commonExt == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, commonExt);
                }
                String selectedSubtitleIdOrPath = value.selectedSubtitleIdOrPath;
                if (selectedSubtitleIdOrPath == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, selectedSubtitleIdOrPath);
                }
                statement.bindLong(20, value.videoMode);
                String siteInfo = PlayerVideoInfoDaoImpl.this.siteInfoConverter.fromSiteInfo(value.siteInfo);
                if (siteInfo == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, siteInfo);
                }
                String pageUrl = value.pageUrl;
                if (pageUrl == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, pageUrl);
                }
                String parseFid = value.parseFid;
                if (parseFid == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, parseFid);
                }
                String referrer = value.referrer;
                if (referrer == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, referrer);
                }
                String header = value.header;
                if (header == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, header);
                }
                String audioTrackId = value.audioTrackId;
                if (audioTrackId == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, audioTrackId);
                }
                // Position 27 is the WHERE id = ? placeholder. Left unbound it would be NULL, and
                // id = NULL matches no row.
                statement.bindLong(27, value.id);
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation, such as setting id to a value another row
                // already holds, aborts the statement instead of replacing that row.
                return "UPDATE OR ABORT `PlayerVideoInfo` SET `thumbnail_path` = ?,`id` = ?,`videoid` = ?,`current_pos` = ?,`type` = ?,`title` = ?,`duration_time` = ?,`play_time` = ?,`decoder_type` = ?,`subbtitle_path` = ?,`subbtitle_offset` = ?,`subbtitle_text_size` = ?,`subbtitle_color` = ?,`subbtitle_background_color` = ?,`subbtitle_text_alignment` = ?,`subbtitle_text_position` = ?,`subbtitle_bottom_factor` = ?,`common_ext` = ?,`selectedSubtitleIdOrPath` = ?,`video_mode` = ?,`site_info` = ?,`page_url` = ?,`parse_fid` = ?,`referrer` = ?,`header` = ?,`audio_track_id` = ? WHERE `id` = ?";
            }
        };
        // Unfiltered DELETE that deleteAll runs.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM PlayerVideoInfo";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row whose videoid equals the bound value, independent of the
                // numeric id.
                return "DELETE FROM PlayerVideoInfo WHERE videoid = ?";
            }
        };
    }

    /**
     * Builds one entity from the cursor's current row, so the caller must first move the cursor
     * onto a row. Columns are looked up by name, which lets this work with any projection. A
     * column the cursor lacks gives -1, and that field keeps whatever new PlayerVideoInfo() sets.
     * The names must match the column names used in the SQL above exactly.
     */
    public final PlayerVideoInfo entityFromCursor(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("thumbnail_path");
        int columnIndex2 = cursor.getColumnIndex("id");
        int columnIndex3 = cursor.getColumnIndex("videoid");
        int columnIndex4 = cursor.getColumnIndex("current_pos");
        int columnIndex5 = cursor.getColumnIndex("type");
        int columnIndex6 = cursor.getColumnIndex("title");
        int columnIndex7 = cursor.getColumnIndex("duration_time");
        int columnIndex8 = cursor.getColumnIndex("play_time");
        int columnIndex9 = cursor.getColumnIndex("decoder_type");
        int columnIndex10 = cursor.getColumnIndex("subbtitle_path");
        int columnIndex11 = cursor.getColumnIndex("subbtitle_offset");
        int columnIndex12 = cursor.getColumnIndex("subbtitle_text_size");
        int columnIndex13 = cursor.getColumnIndex("subbtitle_color");
        int columnIndex14 = cursor.getColumnIndex("subbtitle_background_color");
        int columnIndex15 = cursor.getColumnIndex("subbtitle_text_alignment");
        int columnIndex16 = cursor.getColumnIndex("subbtitle_text_position");
        int columnIndex17 = cursor.getColumnIndex("subbtitle_bottom_factor");
        int columnIndex18 = cursor.getColumnIndex("common_ext");
        int columnIndex19 = cursor.getColumnIndex("selectedSubtitleIdOrPath");
        int columnIndex20 = cursor.getColumnIndex("video_mode");
        int columnIndex21 = cursor.getColumnIndex("site_info");
        int columnIndex22 = cursor.getColumnIndex("page_url");
        int columnIndex23 = cursor.getColumnIndex("parse_fid");
        int columnIndex24 = cursor.getColumnIndex("referrer");
        int columnIndex25 = cursor.getColumnIndex("header");
        int columnIndex26 = cursor.getColumnIndex("audio_track_id");
        PlayerVideoInfo playerVideoInfo = new PlayerVideoInfo();
        if (columnIndex != -1) {
            playerVideoInfo.thumbnailPath = cursor.getString(columnIndex);
        }
        if (columnIndex2 != -1) {
            playerVideoInfo.id = cursor.getLong(columnIndex2);
        }
        if (columnIndex3 != -1) {
            playerVideoInfo.videoId = cursor.getString(columnIndex3);
        }
        if (columnIndex4 != -1) {
            playerVideoInfo.currentPosition = cursor.getLong(columnIndex4);
        }
        if (columnIndex5 != -1) {
            playerVideoInfo.type = cursor.getInt(columnIndex5);
        }
        if (columnIndex6 != -1) {
            playerVideoInfo.title = cursor.getString(columnIndex6);
        }
        if (columnIndex7 != -1) {
            playerVideoInfo.durationTime = cursor.getLong(columnIndex7);
        }
        if (columnIndex8 != -1) {
            playerVideoInfo.playTime = cursor.getLong(columnIndex8);
        }
        if (columnIndex9 != -1) {
            playerVideoInfo.decoderType = cursor.getInt(columnIndex9);
        }
        if (columnIndex10 != -1) {
            playerVideoInfo.subtitlePath = cursor.getString(columnIndex10);
        }
        if (columnIndex11 != -1) {
            playerVideoInfo.subtitleOffset = cursor.getLong(columnIndex11);
        }
        if (columnIndex12 != -1) {
            playerVideoInfo.subtitleTextSize = cursor.getInt(columnIndex12);
        }
        if (columnIndex13 != -1) {
            playerVideoInfo.subtitleColor = cursor.getInt(columnIndex13);
        }
        if (columnIndex14 != -1) {
            playerVideoInfo.subtitleBackgroundColor = cursor.getInt(columnIndex14);
        }
        if (columnIndex15 != -1) {
            playerVideoInfo.subtitleTextAlignment = cursor.getInt(columnIndex15);
        }
        if (columnIndex16 != -1) {
            playerVideoInfo.subtitleTextPosition = cursor.getInt(columnIndex16);
        }
        if (columnIndex17 != -1) {
            playerVideoInfo.subtitleBottomFactor = cursor.getFloat(columnIndex17);
        }
        if (columnIndex18 != -1) {
            playerVideoInfo.commonExt = cursor.getString(columnIndex18);
        }
        if (columnIndex19 != -1) {
            playerVideoInfo.selectedSubtitleIdOrPath = cursor.getString(columnIndex19);
        }
        if (columnIndex20 != -1) {
            playerVideoInfo.videoMode = cursor.getInt(columnIndex20);
        }
        if (columnIndex21 != -1) {
            // site_info is converted back by the same converter instance that produced it on
            // write.
            playerVideoInfo.siteInfo = this.siteInfoConverter.toSiteInfo(cursor.getString(columnIndex21));
        }
        if (columnIndex22 != -1) {
            playerVideoInfo.pageUrl = cursor.getString(columnIndex22);
        }
        if (columnIndex23 != -1) {
            playerVideoInfo.parseFid = cursor.getString(columnIndex23);
        }
        if (columnIndex24 != -1) {
            playerVideoInfo.referrer = cursor.getString(columnIndex24);
        }
        if (columnIndex25 != -1) {
            playerVideoInfo.header = cursor.getString(columnIndex25);
        }
        if (columnIndex26 != -1) {
            playerVideoInfo.audioTrackId = cursor.getString(columnIndex26);
        }
        return playerVideoInfo;
    }

    /**
     * Clears every row in one transaction. If executeUpdateDelete throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the delete back.
     */
    public void deleteAll() {
        // Fails fast when called from inside a suspending Room transaction, where this blocking
        // path must not run.
        this.database.assertNotSuspendingTransaction();
        // Acquired outside the try, so a failure here neither opens a transaction nor reaches the
        // release in finally.
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction runs before release, so the statement returns to reuse only after the
            // transaction has committed or rolled back.
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }

    /**
     * Returns all rows ordered by play_time, largest first: rows with play_time 100, 300 and 200
     * come back as 300, 200, 100. An empty table yields an empty list, never null.
     */
    public List<PlayerVideoInfo> getAll() {
        // No arguments to bind. The query object comes from Room's pool and must be released once
        // the cursor is done.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM PlayerVideoInfo ORDER BY play_time DESC", 0);
        this.database.assertNotSuspendingTransaction();
        // false leaves the cursor as returned rather than copying it, and null passes no
        // cancellation signal.
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            // Presized to the row count so the list does not grow while it fills.
            ArrayList<PlayerVideoInfo> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(entityFromCursor(query));
            }
            return arrayList;
        } finally {
            // The cursor is closed before the query is released, so the pooled query is not reused
            // while its cursor is still open.
            query.close();
            acquire.release();
        }
    }
}
