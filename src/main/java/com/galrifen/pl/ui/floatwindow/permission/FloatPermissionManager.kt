/*
 * Tracks one overlay permission request and turns its outcome into reports, a toast and a
 * callback. handleAuthResult tests whether the app can draw overlays. On success it marks the
 * request done, shows the result unless silent, and reports the time since startTime. On failure
 * it shows a refusal only when shouldFail is set. The polling runnables read isDone and the stored
 * runnables to decide whether to keep going.
 */
package com.galrifen.pl.ui.floatwindow.permission

import android.app.Activity
import android.app.Application
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.ToastUtils

class FloatPermissionManager {
    /**
     * Set when polling starts. Example: a grant seen 1200 ms later is reported as time "1200".
     */
    var startTime = 0L
    /**
     * Once true, the check and retry runnables remove themselves instead of posting again.
     */
    var isDone = false
    var checkRunnable: Runnable? = null
    var retryRunnable: Runnable? = null
    var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    fun handleAuthResult(
        activity: Activity,
        from: String,
        callback: PermissionCallback? = null,
        shouldFail: Boolean,
        silent: Boolean? = false
    ) {
        if (FloatPermissionHelper.canDrawOverlay(activity)) {
            this.isDone = true
            // silent defaults to false; an explicit null throws here because of !!.
            if (!silent!!) {
                this.showAuthResult(true, from, activity, callback)
            }

            val duration = System.currentTimeMillis() - startTime
            PublishHostLocator.getHostBuilder("auth_float_success")
                .put("time", duration.toString())
                .report()
        } else {
            // Only the check run that takes the counter to 11 passes true, so the refusal is shown
            // once and polling then continues silently.
            if (shouldFail) {
                showAuthResult(false, from, activity, callback)
            }
        }
    }

    fun showAuthResult(
        isGranted: Boolean,
        from: String,
        activity: Activity,
        callback: PermissionCallback?
    ) {
        if (isGranted) {
            PublishHostLocator.getHostBuilder("auth_float")
                .put("from", from)
                .put("act", "allow")
                .report()
            val toastStr = activity.getString(R.string.b9)
            ToastUtils.showToastWithDuration(toastStr)
            if (callback != null) {
                callback.onPermissionCallback(true)
            }
        } else {
            PublishHostLocator.getHostBuilder("auth_float")
                .put("from", from)
                .put("act", "refuse")
                .report()
            val toastStr = activity.getString(R.string.b8)
            ToastUtils.showToastWithDuration(toastStr)
            if (callback != null) {
                callback.onPermissionCallback(false)
            }
        }

        // Runs after both outcomes, but only when showAuthResult is reached: a non-silent grant or
        // a forced refusal.
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    companion object {
        /**
         * Must be assigned before it is first read, or the access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: FloatPermissionManager
    }
}
