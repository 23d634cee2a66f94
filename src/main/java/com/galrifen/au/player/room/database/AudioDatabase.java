/*
 * Declares the Room database over the AudioInfoBean and AudioHistoryInfo tables at schema version
 * 6, exposes one DAO per table, and supplies the migrations that carry older databases forward.
 * Room picks each migration by its start and end version and runs the chain until it reaches 6; a
 * version-3 database can take MIGRATION_3_5 directly, which reuses MIGRATION_4_5's rebuild. The
 * table shapes the migrations leave behind must match the ones the concrete subclass creates and
 * validates, or Room refuses to open the database.
 */
package com.galrifen.au.player.room.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.galrifen.au.player.entity.AudioHistoryInfo;
import com.galrifen.au.player.entity.AudioInfoBean;
import com.galrifen.au.player.room.dao.AudioHistoryDao;
import com.galrifen.au.player.room.dao.AudioInfoDao;

/**
 * Room builds the concrete subclass from this annotation; version 6 is where every migration chain
 * must end, and exportSchema=false means no schema file is written at build time.
 */
@Database(entities = {AudioInfoBean.class, AudioHistoryInfo.class}, version = 6, exportSchema = false)
public abstract class AudioDatabase extends RoomDatabase {

    // Empty here; the concrete subclass overrides it with a version that deletes every row in both
    // tables.
    @Override
    public void clearAllTables() {
    }

    // On the concrete subclass each getter lazily creates one instance and shares it across
    // threads.
    public abstract AudioInfoDao getAudioInfoDao();

    public abstract AudioHistoryDao getAudioHistoryDao();

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            // SQLite only lets ALTER TABLE add a NOT NULL column if it has a non-null default, so
            // every existing row gets audio_mediaId 0.
            String execSQL = "ALTER TABLE AudioInfoBean ADD COLUMN " +
                    " audio_mediaId INTEGER NOT NULL DEFAULT 0";
            supportSQLiteDatabase.execSQL(execSQL);
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            // Same pattern: rows already stored become is_video 0.
            String execSQL = "ALTER TABLE AudioInfoBean ADD COLUMN " +
                    " is_video INTEGER NOT NULL DEFAULT 0";
            supportSQLiteDatabase.execSQL(execSQL);
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            // path starts as NULL on every existing row, and SQLite treats NULLs as distinct in a
            // unique index, so the unique index below can still be built over them.
            String execSQL = "ALTER TABLE AudioHistoryInfo ADD COLUMN " +
                    " path TEXT";
            supportSQLiteDatabase.execSQL(execSQL);
            execSQL = "CREATE UNIQUE INDEX IF NOT EXISTS `index_AudioHistoryInfo_path` ON `AudioHistoryInfo` (`path`)";
            supportSQLiteDatabase.execSQL(execSQL);
        }
    };

    // Lets a version-3 database reach 5 in one step with the same statements as 3→4, followed by
    // the table rebuild in MIGRATION_4_5.
    public static final Migration MIGRATION_3_5 = new Migration(3, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            String execSQL = "ALTER TABLE AudioHistoryInfo ADD COLUMN " +
                    " path TEXT";
            supportSQLiteDatabase.execSQL(execSQL);
            execSQL = "CREATE UNIQUE INDEX IF NOT EXISTS `index_AudioHistoryInfo_path` ON `AudioHistoryInfo` (`path`)";
            supportSQLiteDatabase.execSQL(execSQL);
            // MIGRATION_4_5 is declared after this field, but migrate only runs after class
            // initialisation has finished, so the reference is already set.
            AudioDatabase.MIGRATION_4_5.migrate(supportSQLiteDatabase);
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // A renamed table keeps its index under the old name, so that index is dropped next to
            // let the rebuilt table reuse index_AudioHistoryInfo_path.
            String execSQL = "ALTER TABLE " + "AudioHistoryInfo" + " " + "RENAME TO " + " `" + "AudioHistoryInfo_old" + "`";
            String execSQL1 = "DROP INDEX `index_AudioHistoryInfo_path`";
            // Creates the exact shape the subclass validates, including AUTOINCREMENT on id.
            String execSQL2 = "CREATE TABLE IF NOT EXISTS `AudioHistoryInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audio_id` INTEGER NOT NULL, `path` TEXT, `start_time` INTEGER NOT NULL, `play_count` INTEGER NOT NULL)";
            String execSQL3 = "CREATE UNIQUE INDEX IF NOT EXISTS `index_AudioHistoryInfo_path` ON `AudioHistoryInfo` (`path`)";
            database.execSQL(execSQL);
            database.execSQL(execSQL1);
            database.execSQL(execSQL2);
            database.execSQL(execSQL3);
            // Copies the rows with their ids unchanged; two old rows sharing the same non-null
            // path would break the new unique index and make this insert fail.
            database.execSQL("INSERT INTO AudioHistoryInfo" + " " + "(" + "`" + "id" + "`, `" + "audio_id" + "`, `" + "path" + "`, `" + "start_time" + "`, `" + "play_count" + "`" + ")" + " " + "SELECT" + " " + "`" + "id" + "`, `" + "audio_id" + "`, `" + "path" + "`, `" + "start_time" + "`, `" + "play_count" + "`" + " " + "FROM" + " `" + "AudioHistoryInfo_old" + "`");
            // Dropped last, once its rows are in the new table.
            database.execSQL("DROP TABLE `" + "AudioHistoryInfo_old" + "`");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite's ALTER TABLE cannot change an existing column's type or key, so the table is
            // rebuilt instead: rename, create the final shape, copy all 13 columns by name, then
            // drop the old copy.
            String execSQL = "ALTER TABLE AudioInfoBean RENAME TO  `AudioInfoBean_old`";
            // Matches, column for column, the CREATE statement and the validation map in the
            // subclass.
            String execSQL1 = "CREATE TABLE IF NOT EXISTS `AudioInfoBean` (`id` TEXT NOT NULL, `size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `album` TEXT, `artist` TEXT, `path` TEXT, `date_add` INTEGER NOT NULL, `date_modify` INTEGER NOT NULL, `title` TEXT, `cover` TEXT, `audio_order` INTEGER NOT NULL, `audio_mediaId` INTEGER NOT NULL, `is_video` INTEGER NOT NULL, PRIMARY KEY(`id`))";
            String execSQL2 = "INSERT INTO AudioInfoBean (`id`, `size`, `duration`, `album`, `artist`, `path`, `date_add`, `date_modify`, `title`, `cover`, `audio_order`, `audio_mediaId`, `is_video`) SELECT `id`, `size`, `duration`, `album`, `artist`, `path`, `date_add`, `date_modify`, `title`, `cover`, `audio_order`, `audio_mediaId`, `is_video` FROM `AudioInfoBean_old`";
            String execSQL3 = "DROP TABLE `AudioInfoBean_old`";
            database.execSQL(execSQL);
            database.execSQL(execSQL1);
            database.execSQL(execSQL2);
            database.execSQL(execSQL3);
        }
    };

}
