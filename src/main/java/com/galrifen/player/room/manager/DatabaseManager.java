/*
 * Builds one Room database file named "quantum_database" through LocalDatabase and exposes each of
 * its DAOs as a public field on a single instance created when the class loads. The constructor
 * registers the migration chain, allows main-thread queries, builds the database and then takes
 * every DAO from it, so all callers share DAOs bound to that one database. Because the instance is
 * made in a static initializer, AppGlobals.context must already be set the first time
 * DatabaseManager is touched.
 */
package com.galrifen.player.room.manager;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.galrifen.bs.AppGlobals;
import com.galrifen.player.music.data.dao.AudioInfoDao;
import com.galrifen.player.music.data.dao.Mp3ConvertDao;
import com.galrifen.player.music.data.dao.PlaylistAudioJoinDao;
import com.galrifen.player.music.data.dao.PlaylistDao;
import com.galrifen.player.room.dao.SkinDao;
import com.galrifen.player.room.dao.VideoCollectionInfoDao;
import com.galrifen.player.room.dao.VideoInfoDao;
import com.galrifen.player.room.database.LocalDatabase;
import com.galrifen.player.search.data.SearchHistoryDao;

public class DatabaseManager {
    /**
     * Created in the static initializer, so the database is built on first use of the class rather
     * than on a later getInstance call.
     */
    public static final DatabaseManager instance = new DatabaseManager();
    public VideoInfoDao localVideoDao;
    public AudioInfoDao audioInfoDao;
    public VideoCollectionInfoDao videoCollectionDao;
    public PlaylistDao playlistDao;
    public PlaylistAudioJoinDao playlistAudioJoinDao;
    public SearchHistoryDao searchHistoryDao;
    public SkinDao skinDao;
    public Mp3ConvertDao mp3ConvertInfoDao;

    public DatabaseManager() {
        RoomDatabase.Builder<LocalDatabase> builder = Room.databaseBuilder(AppGlobals.context, LocalDatabase.class, "quantum_database");
        // Each migration covers one version step and Room chains them, so a stored database at
        // version 5, for example, runs 5→6 then each later step in order; if a needed step is
        // absent, Room fails to open instead of guessing.
        builder.addMigrations(
                LocalDatabase.MIGRATION_1_2,
                LocalDatabase.MIGRATION_2_3,
                LocalDatabase.MIGRATION_3_4,
                LocalDatabase.MIGRATION_4_5,
                LocalDatabase.MIGRATION_5_6,
                LocalDatabase.MIGRATION_6_7,
                LocalDatabase.MIGRATION_7_8,
                LocalDatabase.MIGRATION_8_9,
                LocalDatabase.MIGRATION_9_10,
                LocalDatabase.MIGRATION_10_11,
                LocalDatabase.MIGRATION_11_12
        );
        // The row menu's Mp3ConvertDao.getAll() runs on the main thread.
        builder.allowMainThreadQueries();
        // build() is where the migrations and the main-thread flag take effect; every getter below
        // returns a DAO bound to this same database object.
        LocalDatabase database = builder.build();
        localVideoDao = database.getLocalVideoDao();
        audioInfoDao = database.getAudioInfoDao();
        videoCollectionDao = database.getVideoCollectionDao();
        playlistDao = database.getPlaylistDao();
        playlistAudioJoinDao = database.getPlaylistAudioJoinDao();
        searchHistoryDao = database.getSearchHistoryDao();
        skinDao = database.getSkinDao();
        mp3ConvertInfoDao = database.getMp3ConvertInfoDao();
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public SkinDao getSkinDao() {
        return skinDao;
    }
}
