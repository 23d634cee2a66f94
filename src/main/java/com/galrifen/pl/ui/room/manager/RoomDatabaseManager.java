/*
 * Process-wide holder of the player Room database, named player_database, and of three DAOs taken
 * from it. The single instance is built eagerly, so the database builder runs once, when the class
 * is first initialised. Ten migrations are registered in order. Room fails to open the database if
 * an installed schema needs a step that none of them covers.
 */
package com.galrifen.pl.ui.room.manager;

import androidx.room.Room;

import com.galrifen.bs.AppGlobals;
import com.galrifen.pl.ui.history.LanguageModelDao;
import com.galrifen.pl.ui.history.PlayerVideoDatabase;
import com.galrifen.pl.ui.history.PlayerVideoInfoDao;
import com.galrifen.pl.ui.history.TranslateContentDao;

public class RoomDatabaseManager {

    /**
     * Built during class initialisation, so AppGlobals.context must be set before anything touches
     * this class; Room rejects a null context.
     */
    public static final RoomDatabaseManager instance = new RoomDatabaseManager();

    public PlayerVideoInfoDao localVideoDao;

    public LanguageModelDao languageModelDao;

    public TranslateContentDao translateContentModelDao;

    public RoomDatabaseManager() {
        PlayerVideoDatabase db = Room
                .databaseBuilder(AppGlobals.context, PlayerVideoDatabase.class, "player_database")
                .addMigrations(PlayerVideoDatabase.MIGRATION_1_2)
                .addMigrations(PlayerVideoDatabase.MIGRATION_2_3)
                .addMigrations(PlayerVideoDatabase.MIGRATION_3_4)
                .addMigrations(PlayerVideoDatabase.MIGRATION_4_5)
                .addMigrations(PlayerVideoDatabase.MIGRATION_5_6)
                .addMigrations(PlayerVideoDatabase.MIGRATION_6_7)
                .addMigrations(PlayerVideoDatabase.MIGRATION_7_8)
                .addMigrations(PlayerVideoDatabase.MIGRATION_8_9)
                .addMigrations(PlayerVideoDatabase.MIGRATION_9_10)
                .addMigrations(PlayerVideoDatabase.MIGRATION_10_11)
                .build();
        localVideoDao = db.getLocalVideoDao();
        languageModelDao = db.getLanguageModelDao();
        translateContentModelDao = db.getTranslateContentModelDao();
    }

    public static RoomDatabaseManager getInstance() {
        return instance;
    }
}
