/*
 * Starts permission polling when the user comes back to an activity after an overlay permission
 * request. A resume that finds the helper's pending flag clears it and resets the manager's done
 * flag and start time. It then builds a check runnable and a retry runnable that share one
 * counter, and posts the check. Destroying any activity unregisters the manager's stored callbacks
 * and cancels the queued check.
 */
package com.galrifen.pl.ui.floatwindow.permission

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galrifen.bs.utils.concurrent.TaskExecutor
import kotlin.jvm.internal.Ref

class FloatPermissionLifecycleCallbacks(
    private val manager: FloatPermissionManager,
    private val from: String,
    private val callback: PermissionCallback?,
    private val activity: Activity
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Runs for any activity, not only the stored one.
     */
    override fun onActivityDestroyed(activity: Activity) {
        this.activity.application.unregisterActivityLifecycleCallbacks(manager.lifecycleCallbacks)
        TaskExecutor.remove(manager.checkRunnable)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (FloatPermissionHelper.permissionPending) {
            FloatPermissionHelper.permissionPending = false
            manager.isDone = false
            manager.startTime = System.currentTimeMillis()
            if (!manager.isDone) {
                // One counter shared by both runnables, so the retry runnable goes on from where
                // the check stopped instead of starting again at 0.
                val counter = Ref.IntRef()
                counter.element = 0
                manager.checkRunnable =
                    PermissionCheckRunnable(
                        manager,
                        counter,
                        activity,
                        from,
                        callback
                    )
                TaskExecutor.postDelayed(2, manager.checkRunnable, 100L)
                // Assigned after the check is posted. The check runnable reads retryRunnable only
                // once the counter passes 10.
                manager.retryRunnable =
                    PermissionRetryRunnable(manager, counter, activity, from)
            }
        }
    }
}
