/*
 * Shared helpers for the coin center that persist and read per-task progress in the coin
 * preference store, compare timestamps against server time by calendar day, report coin actions,
 * and fetch three controllers through `c.r0` by class. Task state lives under keys built from the
 * task id, so `saveStatus` and `getStatus` must build the same key to meet.
 */
package com.galrifen.player.coins.util

import androidx.lifecycle.MutableLiveData
import com.didiglobal.booster.instrument.c
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.task.CoinsPageController
import com.galrifen.player.coins.task.RewardRepository
import com.galrifen.player.coins.task.TaskController
import java.util.Calendar

object CoinsUtils {
val coinsLiveData = MutableLiveData<Int>()

fun getCoinsCenter(): CoinsPageController {
    return c.r0(CoinsPageController::class.java)
}

fun getProduct(): TaskController {
    return c.r0(TaskController::class.java)
}

fun getTask(): RewardRepository {
    return c.r0(RewardRepository::class.java)
}

/**
 * Returns 0 when nothing has been saved for this task id yet.
 */
fun getStatus(task: TaskDetail): Int {
    return "${task.id}_status".getFromSpByKey(0)
}

/**
 * The default `timeB` is evaluated on every call, so each call compares against the current server
 * time. Both instants are read in the device's default time zone, so 23:59 and 00:01 of the next
 * morning count as different days, while the same day-of-year in two different years does not
 * match.
 */
fun isSameDay(timeA: Long, timeB: Long = CoinManager.getServerTime()): Boolean {
    val date = Calendar.getInstance()
    date.timeInMillis = timeA
    val dayA = date[Calendar.DAY_OF_YEAR]
    val yearA = date[Calendar.YEAR]
    date.timeInMillis = timeB
    val dayB = date[Calendar.DAY_OF_YEAR]
    val yearB = date[Calendar.YEAR]
    return dayA == dayB && yearB == yearA
}

fun reportCoinsAction(vararg pair: Pair<String, String?>) {
    // Pairs whose value is null are dropped, so the map only carries present values; if a key
    // repeats, `mapOf` keeps the last pair.
    val params = pair.filter {
        it.second != null
    }.toTypedArray()
    val hostBuilder = PublishHostLocator.getHostBuilder("coin_center_action")
    val map = mapOf(*params)
    c.logInfo("CoinsCenterStatistics", "param:$map")
    hostBuilder.putAll(map).build()
}

/**
 * Progress is stored under the status key, which getStatus reads back.
 */
fun saveStatus(task: TaskDetail, time: Long = CoinManager.getServerTime()) {
    "${task.id}_status".saveToSpByKey(task.progress)
    "${task.id}_status_change_time".saveToSpByKey(time)
}
}
