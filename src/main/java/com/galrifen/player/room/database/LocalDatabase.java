/*
 * Defines the app's Room database at schema version 12 over eight entity tables, and hands out one
 * DAO per table area through abstract getters that Room implements. Eleven Migration constants
 * move a stored database up one version at a time, and Room chains them by start and end version:
 * a database at version 9 passes through 9→10, 10→11 and 11→12 in that order. Most steps add a
 * column or a table. The Skin and Mp3ConvertInfo steps rebuild a table by renaming it, creating
 * the new shape, copying rows across and dropping the old copy.
 */
package com.galrifen.player.room.database;

import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.didiglobal.booster.instrument.c;
import com.galrifen.player.common.skin.Skin;
import com.galrifen.player.music.data.dao.AudioInfoDao;
import com.galrifen.player.music.data.dao.Mp3ConvertDao;
import com.galrifen.player.music.data.dao.PlaylistAudioJoinDao;
import com.galrifen.player.music.data.dao.PlaylistDao;
import com.galrifen.player.music.data.entity.AudioInfo;
import com.galrifen.player.music.data.entity.Mp3ConvertInfo;
import com.galrifen.player.music.data.entity.Playlist;
import com.galrifen.player.music.data.entity.PlaylistAudioJoin;
import com.galrifen.player.room.dao.SkinDao;
import com.galrifen.player.room.dao.VideoCollectionInfoDao;
import com.galrifen.player.room.dao.VideoInfoDao;
import com.galrifen.player.room.entity.SearchHistoryInfo;
import com.galrifen.player.room.entity.VideoCollectionInfo;
import com.galrifen.player.room.entity.VideoInfo;
import com.galrifen.player.search.data.SearchHistoryDao;

/**
 * With exportSchema false, Room writes no schema file at build time. Any column change to an
 * entity needs the version raised by one and a matching migration, or Room has no path from a
 * stored older version.
 */
@Database(
    entities = {
        VideoInfo.class,
        AudioInfo.class,
        Playlist.class,
        PlaylistAudioJoin.class,
        VideoCollectionInfo.class,
        SearchHistoryInfo.class,
        Skin.class,
        Mp3ConvertInfo.class
    },
    version = 12,
    exportSchema = false
)
public abstract class LocalDatabase extends RoomDatabase {

    // SQLite only accepts a NOT NULL column in ALTER TABLE ADD COLUMN when it has a non-null
    // default. Existing VideoInfo rows therefore get 0, which Room reads as false for isEncrypted.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database
                .execSQL(
                    "ALTER TABLE VideoInfo ADD COLUMN  is_encrypted INTEGER NOT NULL DEFAULT 0"
                );
        }
    };
    // Same pattern as the step before: existing rows get has_load 0, read as false.
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database
                .execSQL(
                    "ALTER TABLE VideoInfo ADD COLUMN  has_load INTEGER NOT NULL DEFAULT 0"
                );
        }
    };
    // The unique index on searchKey makes SQLite reject a second row with the same key unless the
    // insert resolves the conflict.
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS SearchHistoryInfo (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`searchKey` TEXT NOT NULL)"
            );
            database.execSQL(
                "CREATE UNIQUE INDEX `index_SearchHistoryInfo_searchKey` ON `SearchHistoryInfo` (`searchKey`)"
            );
        }
    };
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                "ALTER TABLE PlaylistAudioJoin ADD COLUMN  `addDate` INTEGER NOT NULL DEFAULT 0"
            );
        }
    };
    // Existing audio rows get artistId 0, just as existing join rows got addDate 0 in the step
    // before.
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                "ALTER TABLE AudioInfo ADD COLUMN  `artistId` INTEGER NOT NULL DEFAULT 0"
            );
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database
                .execSQL(
                    "CREATE TABLE IF NOT EXISTS `Skin` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cover` TEXT NOT NULL, `vip` INTEGER NOT NULL, " +
                        "`local` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `realName` TEXT NOT NULL, `type` INTEGER NOT NULL)"
                );
            database
                .execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_Skin_realName` ON `Skin` (`realName`)"
                );
        }
    };

    // The new Skin shape adds columns and drops cover. The table is rebuilt instead of altered:
    // rename, create, copy, drop.
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Skin RENAME TO  `skin_old`");
            // After the rename the index keeps its name but stays on skin_old. Index names are
            // shared across the whole database, so without this drop the IF NOT EXISTS below would
            // skip building the index on the new table.
            database.execSQL("DROP INDEX `index_Skin_realName`");
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `Skin` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `smallPreviewUrl` TEXT NOT NULL DEFAULT '', " +
                    "`previewUrl` TEXT NOT NULL DEFAULT '', `remoteSourceUrl` TEXT NOT NULL DEFAULT '',`remoteSourceMd5` TEXT NOT NULL DEFAULT ''" +
                    ", `price` INTEGER NOT NULL DEFAULT 0, " +
                    "`vip` INTEGER NOT NULL, " +
                    "`local` INTEGER NOT NULL, " +
                    "`displayName` TEXT NOT NULL, " +
                    "`realName` TEXT NOT NULL, " +
                    "`type` INTEGER NOT NULL,`position` INTEGER NOT NULL  DEFAULT 0)"
            );
            database.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_Skin_realName` ON `Skin` (`realName`)"
            );

            // Ids are kept and cover moves into smallPreviewUrl, while previewUrl,
            // remoteSourceUrl, remoteSourceMd5, price and position take their defaults. For
            // example, an old row with cover 'a.png' becomes smallPreviewUrl 'a.png', previewUrl
            // '' and price 0.
            database.execSQL(
                "INSERT INTO Skin (`id`,`smallPreviewUrl`,`vip`,`local`, `displayName`, `realName`, `type`) " +
                    "SELECT `id`,`cover`,`vip`,`local`, `displayName`, `realName`, `type` FROM `skin_old`"
            );
            database.execSQL("DROP TABLE `skin_old`");
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // An SQLiteException here, such as when the column already exists, is passed to c.logError
            // and does not stop the upgrade. audio_path has no default, so existing rows read
            // null.
            try {
                database.execSQL(
                    "ALTER TABLE VideoInfo ADD COLUMN audio_path TEXT"
                );
            } catch (SQLiteException e) {
                c.logError("LocalDatabase", e.getMessage(), e);
            }
        }
    };

    // Both columns share one try block, so if the first ALTER throws, previewEndColor is not added
    // either. Existing rows get '' for each column that is added.
    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL(
                    "ALTER TABLE Skin ADD COLUMN previewStartColor TEXT NOT NULL DEFAULT ''"
                );
                database.execSQL(
                    "ALTER TABLE Skin ADD COLUMN previewEndColor TEXT NOT NULL DEFAULT ''"
                );
            } catch (SQLiteException e) {
                c.logError("LocalDatabase", e.getMessage(), e);
            }
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // If any statement in this block throws, the ones after it are skipped. The exception
            // goes to c.logError and migrate still returns normally.
            try {
                // Because audioId is the primary key, each audio has at most one row here. The
                // foreign key declares that deleting the AudioInfo row deletes this row too.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `Mp3ConvertInfo` (`videoId` INTEGER NOT NULL, `audioId` INTEGER NOT NULL, `addDate` INTEGER NOT NULL, PRIMARY KEY(`audioId`), " +
                                " FOREIGN KEY(`audioId`) REFERENCES `AudioInfo`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                );

                // Keeps only the highest id per path so the unique index below can be built; rows
                // 3 and 7 sharing a path leave only row 7. GROUP BY puts all NULL paths in one
                // group, so those also shrink to one row.
                database.execSQL(
                        "DELETE from AudioInfo WHERE id NOT IN (select max(id) FROM AudioInfo GROUP BY path)"
                );
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AudioInfo_path` ON `AudioInfo` (`path`)");
            } catch (SQLiteException e) {
                c.logError("LocalDatabase", e.getMessage(), e);
            }
        }
    };

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite cannot change a column's type in place, so videoId moves from INTEGER to TEXT
            // by rebuilding the table.
            database.execSQL("ALTER TABLE Mp3ConvertInfo RENAME TO  `Mp3ConvertInfo_old`");
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Mp3ConvertInfo` (`videoId` TEXT NOT NULL, `audioId` INTEGER NOT NULL, `addDate` INTEGER NOT NULL, PRIMARY KEY(`audioId`), " +
                            " FOREIGN KEY(`audioId`) REFERENCES `AudioInfo`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
            );
            // CAST turns each stored number into its decimal text, so 42 becomes '42'. audioId and
            // addDate copy unchanged.
            database.execSQL(
                    "INSERT INTO Mp3ConvertInfo (`videoId`, `audioId`, `addDate`) " +
                            "SELECT CAST(`videoId` AS TEXT) AS`videoId`,`audioId`, `addDate` FROM `Mp3ConvertInfo_old`"
            );
            database.execSQL("DROP TABLE `Mp3ConvertInfo_old`");
        }
    };

    // Room generates the body of each abstract getter below.
    public abstract VideoInfoDao getLocalVideoDao();

    public abstract AudioInfoDao getAudioInfoDao();

    public abstract PlaylistDao getPlaylistDao();

    public abstract PlaylistAudioJoinDao getPlaylistAudioJoinDao();

    public abstract VideoCollectionInfoDao getVideoCollectionDao();

    public abstract SearchHistoryDao getSearchHistoryDao();

    public abstract SkinDao getSkinDao();

    public abstract Mp3ConvertDao getMp3ConvertInfoDao();

    // The empty body replaces Room's own implementation, so calling this deletes no rows.
    @Override
    public void clearAllTables() {}
}
