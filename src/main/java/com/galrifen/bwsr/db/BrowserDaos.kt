package com.galrifen.bwsr.db

import androidx.room.Dao
import com.galrifen.bwsr.db.entity.DBBookmark
import com.galrifen.bwsr.db.entity.DBBrowserTab
import com.galrifen.bwsr.db.entity.DBJsUpdateRecord

@Dao
interface BookmarkDao {
    fun getAllBookmarks(): List<DBBookmark>

    fun deleteBookmarks(bookmarks: List<DBBookmark>): Int
}

@Dao
interface HistoryDao

@Dao
interface MostVisitedDao

@Dao
interface BrowserTabDao {
    fun insert(tab: DBBrowserTab): Long

    fun update(tab: DBBrowserTab): Int

    fun deleteById(id: Long): Int

    fun clearAll()

    fun getAll(): List<DBBrowserTab>
}

@Dao
interface JsDao {
    val allRecords: List<DBJsUpdateRecord>

    fun insertRecordList(records: List<DBJsUpdateRecord>)

    fun delete(records: List<DBJsUpdateRecord>)
}
