/*
 * Reads and writes browser bookmarks, most-visited entries and history by hand, casting each DAO
 * to its Room-generated implementation to use its adapters, converters and raw queries. Every
 * other function first gets the shared database from getDatabase. Writes run inside begin,
 * mark-successful and end, so an exception skips the success mark and the transaction is rolled
 * back when it ends. Bookmark writes that succeed then post a BookmarkOperatorOptions under the
 * bookmark_changed key, with first value 1 after an insert, 2 after a delete and 3 after an
 * update. Reads turn each cursor row into a DB entity and then into the public pojo, closing the
 * cursor and releasing the query even on error.
 */
package com.galrifen.bwsr.helper

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.galrifen.bs.AppGlobals
import com.galrifen.bwsr.db.BookmarkDaoImpl
import com.galrifen.bwsr.db.BrowserDatabase
import com.galrifen.bwsr.db.HistoryDaoImpl
import com.galrifen.bwsr.db.MostVisitedDaoImpl
import com.galrifen.bwsr.db.entity.DBBookmark
import com.galrifen.bwsr.db.entity.DBHistory
import com.galrifen.bwsr.db.entity.DBMostVisited
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.pojo.History
import com.galrifen.bwsr.pojo.MostVisited
import com.galrifen.bwsr.publish.operator.BookmarkOperator

// Supply DB operation methods.

object BrowserDataHelper {

fun getDatabase(): BrowserDatabase {
    val context = AppGlobals.context
    // Lazily create the shared database instance with double-checked locking
    return BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase.Companion) {
        // The second null check runs under the lock, so a thread that waited while another built
        // the database reuses that instance instead of building a second one.
        BrowserDatabase.INSTANCE ?: BrowserDatabase.Companion.buildDatabase(context).also {
            BrowserDatabase.INSTANCE = it
        }
    }
}

fun insertBookmark(bookmark: Bookmark): Boolean {
    // The cast gives access to the generated adapters, and it throws ClassCastException if the DAO
    // is any other implementation.
    val dao = getDatabase().bookmarkDao() as BookmarkDaoImpl
    val entity = bookmark.toEntity()
    // Room's check that this blocking call is not made inside a suspending transaction.
    dao.database.assertNotSuspendingTransaction()
    dao.database.beginTransaction()
    val id = try {
        // insertAndReturnId gives the new row id, or -1 when SQLite inserts nothing.
        val rowId = dao.insertionAdapter.insertAndReturnId(entity)
        dao.database.setTransactionSuccessful()
        rowId
    } finally {
        dao.database.endTransaction()
    }
    // A row id of 7 gives true and posts the event; -1 gives false and posts nothing.
    val ret = id > 0
    if (ret) {
        val operator = BookmarkOperator.BookmarkOperatorOptions(1, 1)
        com.google.android.material.internal.c.get("bookmark_changed", BookmarkOperator.BookmarkOperatorOptions::class.java)
            .post(operator)
    }
    return ret
}

fun deleteBookmark(bookmark: Bookmark): Boolean {
    val dao = getDatabase().bookmarkDao() as BookmarkDaoImpl
    val entity = bookmark.toEntity()
    dao.database.assertNotSuspendingTransaction()
    dao.database.beginTransaction()
    val count = try {
        // handle returns how many rows matched the entity's primary key.
        val handled = dao.deletionAdapter.handle(entity)
        dao.database.setTransactionSuccessful()
        handled
    } finally {
        dao.database.endTransaction()
    }
    // Only exactly one deleted row counts as success; 0 rows returns false with no event.
    val ret = count == 1
    if (ret) {
        val operator = BookmarkOperator.BookmarkOperatorOptions(2, 1)
        com.google.android.material.internal.c.get("bookmark_changed", BookmarkOperator.BookmarkOperatorOptions::class.java)
            .post(operator)
    }
    return ret
}

fun getAllBookmarks(): List<Bookmark> {
    val all = mutableListOf<Bookmark>()
    val dao = getDatabase().bookmarkDao() as BookmarkDaoImpl
    // A pooled query with no bound arguments; the finally block must release it back to the pool.
    val query = RoomSQLiteQuery.acquire("SELECT * FROM browser_bookmark", 0)
    dao.database.assertNotSuspendingTransaction()
    val cursor = DBUtil.query(dao.database, query, false, null)
    val entities = try {
        // Indexes are looked up once by column name, and a missing column throws before any row is
        // read.
        val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
        val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
        val urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url")
        val faviconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favicon")
        val rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank")
        val list = ArrayList<DBBookmark>(cursor.count)
        while (cursor.moveToNext()) {
            list.add(
                DBBookmark(
                    cursor.getLong(idIndex),
                    cursor.getString(titleIndex),
                    cursor.getString(urlIndex),
                    dao.converters.toBitmap(cursor.getBlob(faviconIndex)),
                    cursor.getFloat(rankIndex)
                )
            )
        }
        list
    } finally {
        cursor.close()
        query.release()
    }
    // Bookmark takes url before title while DBBookmark takes title before url, so the two fields
    // are passed in swapped positions.
    all += entities.map {
        Bookmark(it.id, it.url, it.title, it.favicon, it.rank)
    }
    return all
}

fun getLatestBookmarkId(): Long? {
    val dao = getDatabase().bookmarkDao() as BookmarkDaoImpl
    // The newest bookmark is taken to be the one with the highest id.
    val query = RoomSQLiteQuery.acquire("SELECT id FROM browser_bookmark ORDER BY id DESC LIMIT 1", 0)
    dao.database.assertNotSuspendingTransaction()
    val cursor = DBUtil.query(dao.database, query, false, null)
    try {
        // An empty table, or a NULL id, returns null.
        return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
    } finally {
        cursor.close()
        query.release()
    }
}

fun getBookmarkByUrl(url: String): Bookmark? {
    val dao = getDatabase().bookmarkDao() as BookmarkDaoImpl
    // The url is bound to the first placeholder, and LIMIT 1 keeps only one row when several share
    // a url.
    val query = RoomSQLiteQuery.acquire("SELECT * FROM browser_bookmark WHERE url=? limit 1", 1)
    query.bindString(1, url)
    dao.database.assertNotSuspendingTransaction()
    val cursor = DBUtil.query(dao.database, query, false, null)
    val e = try {
        val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
        val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
        val urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url")
        val faviconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favicon")
        val rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank")
        // No match leaves moveToFirst false, and the function returns null.
        if (cursor.moveToFirst()) {
            DBBookmark(
                cursor.getLong(idIndex),
                cursor.getString(titleIndex),
                cursor.getString(urlIndex),
                dao.converters.toBitmap(cursor.getBlob(faviconIndex)),
                cursor.getFloat(rankIndex)
            )
        } else {
            null
        }
    } finally {
        cursor.close()
        query.release()
    }
    return e?.let { Bookmark(it.id, it.url, it.title, it.favicon, it.rank) }
}

fun updateBookmark(bookmark: Bookmark): Boolean {
    val dao = getDatabase().bookmarkDao() as BookmarkDaoImpl
    val entity = bookmark.toEntity()
    dao.database.assertNotSuspendingTransaction()
    dao.database.beginTransaction()
    val count = try {
        val handled = dao.updateAdapter.handle(entity)
        dao.database.setTransactionSuccessful()
        handled
    } finally {
        dao.database.endTransaction()
    }
    // Same rule as delete: success only when exactly one row was updated.
    val ret = count == 1
    if (ret) {
        val operator = BookmarkOperator.BookmarkOperatorOptions(3, 1)
        com.google.android.material.internal.c.get("bookmark_changed", BookmarkOperator.BookmarkOperatorOptions::class.java)
            .post(operator)
    }
    return ret
}

/**
 * Unlike the bookmark writes, this returns the raw row id and posts no event.
 */
fun insertMostVisited(visit: MostVisited): Long {
    val dao = getDatabase().mostVisitedDao() as MostVisitedDaoImpl
    val entity = DBMostVisited(
        visit.id,
        visit.title,
        visit.url,
        visit.logo,
        visit.visits
    )
    dao.database.assertNotSuspendingTransaction()
    dao.database.beginTransaction()
    return try {
        val rowId = dao.insertionAdapter.insertAndReturnId(entity)
        dao.database.setTransactionSuccessful()
        rowId
    } finally {
        dao.database.endTransaction()
    }
}

fun getMostVisitedByUrl(url: String): MostVisited? {
    val dao = getDatabase().mostVisitedDao() as MostVisitedDaoImpl
    // Without LIMIT, only the first row is read when several entries share a url.
    val query = RoomSQLiteQuery.acquire("SELECT * FROM browser_most_visited WHERE url=?", 1)
    query.bindString(1, url)
    dao.database.assertNotSuspendingTransaction()
    val cursor = DBUtil.query(dao.database, query, false, null)
    val e = try {
        val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
        val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
        val urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url")
        val iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon")
        val visitsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visits")
        if (cursor.moveToFirst()) {
            DBMostVisited(
                cursor.getLong(idIndex),
                cursor.getString(titleIndex),
                cursor.getString(urlIndex),
                dao.converters.toBitmap(cursor.getBlob(iconIndex)),
                cursor.getLong(visitsIndex)
            )
        } else {
            null
        }
    } finally {
        cursor.close()
        query.release()
    }
    // MostVisited also takes url before title, the reverse of the entity.
    return e?.let { MostVisited(it.id, it.url, it.title, it.icon, it.visits) }
}

fun getLatestHistory(): History? {
    val dao = getDatabase().historyDao() as HistoryDaoImpl
    // The latest entry is the one with the greatest addTime.
    val query = RoomSQLiteQuery.acquire("SELECT * FROM browser_history ORDER BY addTime DESC LIMIT 1", 0)
    dao.database.assertNotSuspendingTransaction()
    val cursor = DBUtil.query(dao.database, query, false, null)
    val history = try {
        val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
        val addTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addTime")
        val urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url")
        val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
        val faviconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favicon")
        if (cursor.moveToFirst()) {
            DBHistory(
                cursor.getLong(idIndex),
                cursor.getLong(addTimeIndex),
                cursor.getString(urlIndex),
                cursor.getString(titleIndex),
                dao.converters.toBitmap(cursor.getBlob(faviconIndex))
            )
        } else {
            null
        }
    } finally {
        cursor.close()
        query.release()
    }
    return history?.let { History(it.id, it.addTime, it.url, it.title, it.favicon) }
}

/**
 * Here any count above 0 is success, and no event is posted.
 */
fun deleteHistory(history: History): Boolean {
    val dao = getDatabase().historyDao() as HistoryDaoImpl
    val entity = history.toEntity()
    dao.database.assertNotSuspendingTransaction()
    dao.database.beginTransaction()
    val count = try {
        val handled = dao.deletionAdapter.handle(entity)
        dao.database.setTransactionSuccessful()
        handled
    } finally {
        dao.database.endTransaction()
    }
    return count > 0
}
}
