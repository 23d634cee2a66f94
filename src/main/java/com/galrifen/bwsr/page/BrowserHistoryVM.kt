/*
 * Backs a browsing-history screen with a flat list that mixes date header strings and History
 * entries, loaded from and deleted in the Room database. initData runs initHistory on the IO
 * dispatcher, which trims the history table, reads every row newest first, and passes the rows to
 * toHistoryItems to insert the headers. historyList is the shared state: each method changes it
 * and then publishes it under "_history_data" and fires "_history_no_history". deleteHistory
 * expects the header-then-entries layout built by toHistoryItems, so entries must stay grouped
 * under their day header.
 */
package com.galrifen.bwsr.page

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.bs.CommonEnv
import com.galrifen.bwsr.db.BrowserDatabase
import com.galrifen.bwsr.db.HistoryDaoImpl
import com.galrifen.bwsr.db.MostVisitedDaoImpl
import com.galrifen.bwsr.db.entity.DBHistory
import com.galrifen.bwsr.pojo.History
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrowserHistoryVM(context: Context) : AndroidViewModel(context) {

    /**
     * Holds String date headers and History entries in display order, each header directly before
     * the entries of its day; it is empty until initData finishes.
     */
    var historyList = mutableListOf<Any>()

    fun deleteAllHistory() {
        viewModelScope.launch {

            // Clears both tables, history and then most visited, each in its own transaction, so
            // the first delete can stay committed if the second one throws.
            withContext(Dispatchers.IO) {
                val historyDao = browserDatabase().historyDao() as HistoryDaoImpl
                historyDao.database.assertNotSuspendingTransaction()
                // The delete-all statement is taken from the DAO and handed back in finally so it
                // can be reused even after a failure.
                val historyStatement = historyDao.deleteAllStatement.acquire()
                historyDao.database.beginTransaction()
                try {
                    historyStatement.executeUpdateDelete()
                    historyDao.database.setTransactionSuccessful()
                } finally {
                    historyDao.database.endTransaction()
                    historyDao.deleteAllStatement.release(historyStatement)
                }

                val mostVisitedDao = browserDatabase().mostVisitedDao() as MostVisitedDaoImpl
                mostVisitedDao.database.assertNotSuspendingTransaction()
                val mostVisitedStatement = mostVisitedDao.deleteAllStatement.acquire()
                mostVisitedDao.database.beginTransaction()
                try {
                    mostVisitedStatement.executeUpdateDelete()
                    mostVisitedDao.database.setTransactionSuccessful()
                } finally {
                    mostVisitedDao.database.endTransaction()
                    mostVisitedDao.deleteAllStatement.release(mostVisitedStatement)
                }
            }

            // This runs after withContext returns, back on the scope's dispatcher, so the list is
            // cleared only after both deletes have run.
            historyList.clear()
            setBindingValue("_history_data", historyList)
            fireEvent("_history_no_history", true)
        }
    }

    fun deleteHistory(index: Int) {
        viewModelScope.launch {
            // The index is read before the IO work. A list change in between, such as a reload,
            // can move the item, so its position is looked up again afterwards.
            val item = historyList[index] as? History ?: return@launch
            withContext(Dispatchers.IO) {
                val historyDao = browserDatabase().historyDao() as HistoryDaoImpl
                val entity = item.toEntity()
                historyDao.database.assertNotSuspendingTransaction()
                historyDao.database.beginTransaction()
                val deletedRows = try {
                    // handle returns the number of rows it deleted, which is 1 when the entity's
                    // key matched a row.
                    val handled = historyDao.deletionAdapter.handle(entity)
                    historyDao.database.setTransactionSuccessful()
                    handled
                } finally {
                    historyDao.database.endTransaction()
                }
                deletedRows == 1
            }

            val position = historyList.indexOf(item)
            if (position < 0) return@launch
            historyList.removeAt(position)

            // Drop the date header if it no longer has any entries under it
            if (position - 1 >= 0 && historyList[position - 1] is String) {
                // The size check must come first. When the removed entry was the last item,
                // historyList[position] would be out of bounds.
                if (position - 1 == historyList.size - 1 || historyList[position] is String) {
                    historyList.removeAt(position - 1)
                }
            }
            setBindingValue("_history_data", historyList)
            fireEvent("_history_no_history", historyList.isEmpty())
        }
    }

    fun initData() {
        viewModelScope.launch {
            historyList.clear()
            historyList.addAll(initHistory())
            setBindingValue("_history_data", historyList)
            fireEvent("_history_no_history", historyList.isEmpty())
        }
    }

    /**
     * Trims the table first, then reads what is left, so the list always reflects the trimmed
     * table.
     */
    suspend fun initHistory(): List<Any> = withContext(Dispatchers.IO) {
        delay(500)
        val list = mutableListOf<History>()
        val historyDao = browserDatabase().historyDao() as HistoryDaoImpl

        historyDao.database.assertNotSuspendingTransaction()
        val statement = historyDao.trimStatement.acquire()
        // Both parameters of the trim statement are bound to 500 before it runs in its own
        // transaction.
        statement.bindLong(1, 500)
        statement.bindLong(2, 500)
        historyDao.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            historyDao.database.setTransactionSuccessful()
        } finally {
            historyDao.database.endTransaction()
            historyDao.trimStatement.release(statement)
        }

        // The query sorts newest first. toHistoryItems depends on this order, because it only adds
        // a header when the day changes between neighbouring entries.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM browser_history order by addTime desc", 0)
        historyDao.database.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(historyDao.database, query, false, null)
        val dbHistories = try {
            val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val addTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addTime")
            val urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url")
            val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
            val faviconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favicon")
            // The cursor count sets the starting capacity, so the list never grows while the rows
            // are read.
            val rows = ArrayList<DBHistory>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(
                    DBHistory(
                        cursor.getLong(idIndex),
                        cursor.getLong(addTimeIndex),
                        cursor.getString(urlIndex),
                        cursor.getString(titleIndex),
                        historyDao.converters.toBitmap(cursor.getBlob(faviconIndex))
                    )
                )
            }
            rows
        } finally {
            // The cursor is closed and the query released even if a column is missing and
            // getColumnIndexOrThrow throws.
            cursor.close()
            query.release()
        }

        val history = dbHistories
            .map {
                History(
                    it.id,
                    it.addTime,
                    it.url,
                    it.title,
                    it.favicon
                )
            }

        if (!history.isNullOrEmpty()) {
            list.addAll(history)
        }

        // An empty table gives an empty list with no headers, so initData then fires
        // "_history_no_history" with true.
        return@withContext toHistoryItems(list)
    }

    // Inserts a date header before the first entry of each day
    fun toHistoryItems(list: List<History>): List<Any> {
        val result = mutableListOf<Any>()
        // count is the index of the current element in list, so list[count - 1] is always the
        // entry just before it.
        var count = 0
        list.forEach {
            val currentTimestamp = it.addTime
            val previousTimestamp = if (result.isEmpty()) {
                // Only used when result is empty, and in that case the first check in the
                // condition below already adds a header without looking at it.
                0
            } else {
                list[count - 1].addTime
            }
            // Example: entries from day 2, day 2 and day 1 give [header for day 2, e1, e2, header
            // for day 1, e3].
            if (result.isEmpty() || !isSameDay(currentTimestamp, previousTimestamp)) {
                result.add(timestampToDateString(it.addTime))
            }
            result.add(it)
            count++
        }
        return result
    }

    @SuppressLint("SimpleDateFormat")
    private fun timestampToDateString(timestamp: Long): String {
        // Formats as a zero-padded year, month and day joined by dots, in the default time zone.
        // format accepts the Long as epoch milliseconds.
        val dateFormat = SimpleDateFormat("yyyy.MM.dd")
        return dateFormat.format(timestamp)
    }

    private fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        val calendar1 = java.util.Calendar.getInstance()
        calendar1.timeInMillis = timestamp1

        val calendar2 = java.util.Calendar.getInstance()
        calendar2.timeInMillis = timestamp2

        // Two times count as the same day when both year and day of year match in the default time
        // zone, so the headers follow the device's local calendar days.
        return (calendar1[java.util.Calendar.YEAR] == calendar2[java.util.Calendar.YEAR]
                && calendar1[java.util.Calendar.DAY_OF_YEAR] == calendar2[java.util.Calendar.DAY_OF_YEAR])
    }

    // Lazily creates the shared database instance
    private fun browserDatabase(): BrowserDatabase {
        val context = CommonEnv.getContext()
        // Double-checked locking: the instance is read again inside the lock so two threads cannot
        // each build a database.
        return BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase.Companion) {
            BrowserDatabase.INSTANCE ?: BrowserDatabase.buildDatabase(context).also {
                BrowserDatabase.INSTANCE = it
            }
        }
    }

    companion object
}
