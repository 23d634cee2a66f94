/*
 * Keeps running totals per action in a memory cache backed by the Room table, and pushes them to
 * listeners. report adds to a total on the statistics thread, saves the row, then calls each
 * listener for that action. registerCallback stores a listener once and sends it the current
 * total.
 */
package com.galrifen.localstat

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LocalStatistics {
    val instance get() = this
    private val callbacksMap by lazy { mutableMapOf<String, MutableList<ActionListener>>() }

    private val cache by lazy { mutableMapOf<String, ActionRecord>() }

    fun registerCallback(action: String, actionUpdateCallback: ActionListener) {
        synchronized(callbacksMap) {
            callbacksMap.getOrPut(action) { mutableListOf() }.apply {
                if (!contains(actionUpdateCallback)) add(actionUpdateCallback)
            }
            // The total comes from the cache, else the stored row, else 0, so a new listener gets
            // a value before any report.
            StatScopes.runScope.launch {
                val value = withContext(StatScopes.dispatcher) {
                    cache[action]?.value
                            ?: LocalStatDatabase.db.actionRecordDao().findByAction(action)?.value
                            ?: 0L
                }
                actionUpdateCallback.onAction(action, value)
            }
        }
    }

    fun report(action: String, amount: Long) {
        StatScopes.runScope.launch {
            // On a cache miss, the stored row is loaded or a zero row is started, so totals carry
            // across restarts.
            val record = cache.getOrPut(action) {
                val actionRecordDao = LocalStatDatabase.db.actionRecordDao()
                actionRecordDao.findByAction(action) ?: ActionRecord(action, 0, System.currentTimeMillis())
            }
            record.value += amount
            record.utime = System.currentTimeMillis()
            LocalStatDatabase.db.actionRecordDao().insert(record)
            synchronized(callbacksMap) {
                callbacksMap.getOrPut(action) { mutableListOf() }
                        .forEach { it.onAction(action, record.value) }
            }
        }
    }
}
