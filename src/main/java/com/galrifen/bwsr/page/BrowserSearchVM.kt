/*
 * Keeps the browser search history list in sync with a Room table and, on load, picks trending
 * keyword tags from remote config. Each public method does its database work on the IO dispatcher,
 * then updates searchList on the coroutine's own dispatcher and pushes it to the "_search_data"
 * binding. The shared BrowserDatabase singleton is created lazily on first use by whichever method
 * runs first. initData should run before the others so that searchList holds the stored rows.
 */
package com.galrifen.bwsr.page

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.didiglobal.booster.instrument.c
import com.google.gson.reflect.TypeToken
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.bs.CommonEnv
import com.galrifen.bwsr.db.BrowserDatabase
import com.galrifen.bwsr.db.SearchHistoryDao_Impl
import com.galrifen.bwsr.db.entity.DBSearchHistory
import com.galrifen.bwsr.pojo.SearchHistory
import com.galrifen.bwsr.publish.Publisher
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Talks to Room's generated DAO members (db, adapters, shared statements) directly instead of
 * calling DAO methods, so each call repeats Room's own transaction and acquire/release steps by
 * hand.
 */
class BrowserSearchVM(context: Context) : AndroidViewModel(context) {

    companion object

    /**
     * The same list instance is always handed to the binding, so it is changed in place rather
     * than replaced.
     */
    val searchList = mutableListOf<SearchHistory>()

    fun delSearch(search: SearchHistory) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val appContext = CommonEnv.getContext()
                // Double-checked locking on BrowserDatabase creates the singleton only once, even
                // when several methods start at the same time.
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(appContext).also { BrowserDatabase.INSTANCE = it }
                }
                // The cast exposes db, the adapters and the prepared statements, which only the
                // generated implementation has.
                val dao = database.searchHistoryDao() as SearchHistoryDao_Impl
                val entity = search.toEntity()
                dao.db.assertNotSuspendingTransaction()
                // If handle throws, setTransactionSuccessful is skipped, so endTransaction in the
                // finally block rolls the delete back.
                dao.db.beginTransaction()
                try {
                    dao.deletionAdapter.handle(entity)
                    dao.db.setTransactionSuccessful()
                } finally {
                    dao.db.endTransaction()
                }
            }
            // This runs after withContext returns, so the list is changed only after the row
            // delete has committed; remove drops the first element equal to search.
            searchList.remove(search)
            setBindingValue("_search_data", searchList)

            // Tells the view whether a clear-all action still has anything to remove.
            fireEvent("_search_clearable", searchList.isNotEmpty())
        }

    }

    fun deleteAll() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val appContext = CommonEnv.getContext()
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(appContext).also { BrowserDatabase.INSTANCE = it }
                }
                val dao = database.searchHistoryDao() as SearchHistoryDao_Impl
                dao.db.assertNotSuspendingTransaction()
                // The statement is shared by Room, so it is released in the finally block even
                // when the update fails.
                val statement = dao.clearStatement.acquire()
                dao.db.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    dao.db.setTransactionSuccessful()
                } finally {
                    dao.db.endTransaction()
                    dao.clearStatement.release(statement)
                }
            }
            searchList.clear()
            setBindingValue("_search_data", searchList)

            fireEvent("_search_clearable", searchList.isNotEmpty())
        }

    }

    fun initData() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                val appContext = CommonEnv.getContext()
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(appContext).also { BrowserDatabase.INSTANCE = it }
                }
                val dao = database.searchHistoryDao() as SearchHistoryDao_Impl
                val limit = Publisher.limit
                dao.db.assertNotSuspendingTransaction()
                // Publisher.limit is bound to both parameters of trimStatement, which runs and
                // commits before the rows are read back.
                val statement = dao.trimStatement.acquire()
                statement.bindLong(1, limit.toLong())
                statement.bindLong(2, limit.toLong())
                dao.db.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    dao.db.setTransactionSuccessful()
                } finally {
                    dao.db.endTransaction()
                    dao.trimStatement.release(statement)
                }

                // Zero bind arguments; rows come back newest first by addTime.
                val query = RoomSQLiteQuery.acquire("SELECT * FROM browser_search_history ORDER BY addTime DESC", 0)
                dao.db.assertNotSuspendingTransaction()
                // The cursor is closed and the query released in the finally block, even if a
                // column lookup throws.
                val cursor = DBUtil.query(dao.db, query, false, null)
                val entities: ArrayList<DBSearchHistory>
                try {
                    val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                    val addTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addTime")
                    val typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type")
                    val contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content")
                    // The list is sized to the row count so it never has to grow while filling.
                    entities = ArrayList(cursor.count)
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idIndex)
                        val addTime = cursor.getLong(addTimeIndex)
                        val type = cursor.getInt(typeIndex)
                        val content = cursor.getString(contentIndex)
                        entities.add(DBSearchHistory(id, addTime, type, content))
                    }
                } finally {
                    cursor.close()
                    query.release()
                }
                // The mapped list becomes the value of withContext and is assigned to list.
                entities.map { SearchHistory(it.id, it.addTime, it.type, it.content) }
            }

            // Clearing and refilling keeps the bound list object the same.
            searchList.clear()
            searchList.addAll(list)
            setBindingValue("_search_data", searchList)
            fireEvent("_search_clearable", searchList.isNotEmpty())

            val configInstance = RemoteConfig.instance
            // RemoteConfig.initialized must be true by the time initData gets here.
            Preconditions.check(RemoteConfig.initialized, "please call init method first")
            val obj = configInstance.getConfig("base", "hotsearch")
            // The Int is multiplied by the Long 1000L, so the math is done in Long; the default of
            // 1 day gives 86,400,000 ms and delayDay = 3 gives 259,200,000 ms.
            val durationMillis = obj.getInt("delayDay", 1) * 1000L * 3600 * 24
            val currentTimeMillis = System.currentTimeMillis()
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val duration: Long = currentTimeMillis - packageInfo.firstInstallTime
            c.logDebug("BrowserSearchVM", "install duration = $duration $durationMillis")
            // Tags are shown only once the app has been installed longer than delayDay; otherwise
            // the view gets null.
            if (duration > durationMillis) {
                var countries = obj.getObjectOfType(
                    "country",
                    object : TypeToken<List<String>>() {}.type,
                    emptyList<String>()
                )!!

                var g = obj.getObjectOfType(
                    "gwebsite",
                    object : TypeToken<List<Keyword>>() {}.type,
                    emptyList<Keyword>()
                )!!
                var y = obj.getObjectOfType(
                    "ywebsite",
                    object : TypeToken<List<Keyword>>() {}.type,
                    emptyList<Keyword>()
                )!!
                var yc = obj.getInt("ycount", 0)
                var gc: Int = obj.getInt("gcount", 0)
                c.logDebug("BrowserSearchVM", "country size=${countries.size} g=${g.size} y=${y.size} yc=$yc gc=$gc")
                // An empty country list means there is no region limit; a non-empty list must
                // contain the device locale's country code, or tags are turned off.
                if (countries.isNotEmpty() && !countries.contains(Locale.getDefault().country)) {
                    fireEvent("_search_hot_tags", null)
                } else {
                    //每个来源指定最多个数
                    if (gc < g.size) {
                        val mutableG = g.toMutableList()
                        while (mutableG.size > gc) {
                            mutableG.removeAt((0 until mutableG.size).random())
                        }
                        g = mutableG
                    }
                    if (yc < y.size) {
                        val mutableY = y.toMutableList()
                        while (mutableY.size > yc) {
                            mutableY.removeAt((0 until mutableY.size).random())
                        }
                        y = mutableY
                    }
                    val list1 = arrayListOf<Keyword>()
                    list1.addAll(g)
                    list1.addAll(y)
                    c.logDebug("BrowserSearchVM", "tag size=${list1.size}")
                    // Tags are sorted by ascending priority; the sort is stable, so equal
                    // priorities keep the g entries before the y entries.
                    list1.sortWith { h1, h2 -> h1.priority - h2.priority }
                    fireEvent("_search_hot_tags", list1)
                }
            } else {
                fireEvent("_search_hot_tags", null)
            }
        }
    }

    fun updateSearch(search: SearchHistory) {
        // The new time is set before the coroutine starts, so both the stored entity and the
        // in-memory sort see it.
        search.addTime = System.currentTimeMillis()
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val appContext = CommonEnv.getContext()
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(appContext).also { BrowserDatabase.INSTANCE = it }
                }
                val dao = database.searchHistoryDao() as SearchHistoryDao_Impl
                val entity = search.toEntity()
                dao.db.assertNotSuspendingTransaction()
                dao.db.beginTransaction()
                try {
                    dao.updateAdapter.handle(entity)
                    dao.db.setTransactionSuccessful()
                } finally {
                    dao.db.endTransaction()
                }
            }
            // Sorting newest first moves the updated entry to the front; the list size does not
            // change, so no clearable event is fired.
            searchList.sortByDescending { it.addTime }
            setBindingValue("_search_data", searchList)
        }
    }
}
