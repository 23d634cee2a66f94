/*
 * Gives coroutine workers an application-context field, mContext, so subclasses such as
 * NotWatchWorker can reach resources and WorkManager.
 */
package com.galrifen.player.ui.notification

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * 辅助类，方便拿 Context
 */
abstract class BaseMediaWorker(context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams) {
    var mContext: Context = context.applicationContext
}
