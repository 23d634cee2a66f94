/*
 * Continues silent permission polling after the check runnable hands over, every 100 ms until the
 * permission is granted or the shared counter passes 50.
 */
package com.galrifen.pl.ui.floatwindow.permission

import android.app.Activity
import com.galrifen.bs.utils.concurrent.TaskExecutor
import kotlin.jvm.internal.Ref

class PermissionRetryRunnable(
    private val manager: FloatPermissionManager,
    private val counter: Ref.IntRef,
    private val activity: Activity,
    private val from: String
) : Runnable {
    override fun run() {
        if (!manager.isDone) {
            counter.element++
            if (counter.element <= 50) {
                // Silent and without a callback, so a late grant sets isDone and reports the time,
                // with no toast and no callback.
                manager.handleAuthResult(activity, from, null, false, true)
                TaskExecutor.postDelayed(2, manager.retryRunnable, 100L)
            } else {
                TaskExecutor.remove(manager.retryRunnable)
            }
        } else {
            TaskExecutor.remove(manager.retryRunnable)
        }
    }
}
