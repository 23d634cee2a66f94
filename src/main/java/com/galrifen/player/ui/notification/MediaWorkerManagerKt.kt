/*
 * Schedules two periodic WorkManager jobs when the "receive_push" preference is on, which is the
 * default. Each job has a unique name and runs every 15 minutes in dev mode or every 1440 minutes
 * (daily) otherwise, with a first delay of 5 or 300 seconds. The interval stored per name decides
 * whether existing work is kept or replaced.
 */
package com.galrifen.player.ui.notification

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.didiglobal.booster.instrument.c
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.DevModeUtils
import java.util.concurrent.TimeUnit

fun scheduleWorkers(context: Context) {
    val receivePush = AudioPreferences.getBoolean2("receive_push", true)
    if (receivePush) {
        enqueuePeriodicWorker(context, SpaceWorker::class.java, "SpaceWorker")
        enqueuePeriodicWorker(context, NotWatchWorker::class.java, "NotWatchWorker")
    }
}

fun <T : BaseMediaWorker> enqueuePeriodicWorker(context: Context, worker: Class<T>, name: String) {
    val interval: Long
    val requestBuilder: PeriodicWorkRequest.Builder
    val initialDelay: Long
    if (DevModeUtils.isDevMode()) {
        // 15 minutes is the smallest period WorkManager allows for periodic work.
        interval = 15L
        requestBuilder =
            PeriodicWorkRequest.Builder(worker, interval, TimeUnit.MINUTES)
        initialDelay = 5L
    } else {
        interval = 1440L
        requestBuilder =
            PeriodicWorkRequest.Builder(worker, interval, TimeUnit.MINUTES)
        initialDelay = 300L
    }
    val periodicWorkRequest = requestBuilder.setInitialDelay(initialDelay, TimeUnit.SECONDS)
        .build()

    val policy: ExistingPeriodicWorkPolicy
    // Example: the stored value is 15 and the interval is now 1440, so the work is replaced and
    // 1440 is stored. The next call then keeps the existing schedule instead of restarting it. The
    // name suffix keeps each worker's stored value separate.
    if (interval == AudioPreferences.getLong2("media_worker_interval$name")) {
        c.logInfo("MediaWorkerManager", "keep worker")
        policy = ExistingPeriodicWorkPolicy.KEEP
    } else {
        c.logInfo("MediaWorkerManager", "replace worker")
        AudioPreferences.putLong2("media_worker_interval$name", interval)
        policy = ExistingPeriodicWorkPolicy.REPLACE
    }
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(name, policy, periodicWorkRequest)
}
