package com.galrifen.bwsr.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.galrifen.bwsr.db.entity.DBBookmark
import com.galrifen.bwsr.db.entity.DBBrowserTab
import com.galrifen.bwsr.db.entity.DBHistory
import com.galrifen.bwsr.db.entity.DBJsUpdateRecord
import com.galrifen.bwsr.db.entity.DBMostVisited
import com.galrifen.bwsr.db.entity.DBSearchHistory
import com.galrifen.bwsr.db.entity.DBWebsiteShortcut
import com.galrifen.md.database.dao.EmptyDao

@Database(
    entities = [DBBookmark::class, DBHistory::class, DBMostVisited::class, DBSearchHistory::class,
        DBBrowserTab::class, DBWebsiteShortcut::class], version = 1, exportSchema = false
)
abstract class BrowserDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun historyDao(): HistoryDao
    abstract fun mostVisitedDao(): MostVisitedDao
    abstract fun searchHistoryDao(): EmptyDao
    abstract fun browserTabDao(): BrowserTabDao
    abstract fun websiteShortcutDao(): WebsiteShortcutDao

    companion object {
        @Volatile
        var INSTANCE: BrowserDatabase? = null

        fun buildDatabase(context: Context): BrowserDatabase =
            Room.databaseBuilder(context.applicationContext, BrowserDatabase::class.java, "browser.db").build()

        fun getInstance(context: Context): BrowserDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
        }
    }
}

@Database(entities = [DBJsUpdateRecord::class], version = 1, exportSchema = false)
abstract class JsDatabase : RoomDatabase() {
    abstract fun jsDao(): JsDao

    companion object {
        @Volatile
        private var instance: JsDatabase? = null

        fun getDatabase(context: Context): JsDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, JsDatabase::class.java, "jscript.db").build()
                .also { instance = it }
        }
    }
}
