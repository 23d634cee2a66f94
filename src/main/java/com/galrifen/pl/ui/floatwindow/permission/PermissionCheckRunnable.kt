/*
 * Polls the overlay permission every 100 ms. Ten quiet checks run first, then one check reports a
 * refusal and hands over to the retry runnable.
 */
package com.galrifen.pl.ui.floatwindow.permission

import android.app.Activity
import com.galrifen.bs.utils.concurrent.TaskExecutor
import kotlin.jvm.internal.Ref

class PermissionCheckRunnable(
    private val manager: FloatPermissionManager,
    private val counter: Ref.IntRef,
    private val activity: Activity,
    private val from: String,
    private val callback: PermissionCallback?
) : Runnable {
    override fun run() {
        if (!manager.isDone) {
            // Runs at counts 1 to 10 are quiet checks, and the run at 11 shows the refusal.
            counter.element++
            // after 10 checks report the failure and keep polling silently
            if (counter.element > 10) {
                manager.handleAuthResult(activity, from, callback, true)
                // Cancels any queued copy of itself before the handoff; the retry runnable then
                // continues from 11.
                TaskExecutor.remove(manager.checkRunnable)
                TaskExecutor.postDelayed(2, manager.retryRunnable, 100L)
            } else {
                manager.handleAuthResult(activity, from, callback, false)
                // Reposts itself, even right after a grant, so the next run sees isDone and stops.
                TaskExecutor.postDelayed(2, manager.checkRunnable, 100L)
            }
        } else {
            TaskExecutor.remove(manager.checkRunnable)
        }
    }
}
