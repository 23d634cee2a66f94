/*
 * Wraps the Play Core in-app update flow. checkUpdate asks the AppUpdateManager for update info in
 * the background and passes the result to its two listeners. startUpdate then works from whatever
 * AppUpdateInfo has been stored in appUpdateInfo. If a flexible update is available, startUpdate
 * starts the flow and registers installStateListener. When that listener sees DOWNLOADED, it calls
 * promptCompleteUpdate, which asks through a dialog while an activity is held and otherwise
 * completes the update at once. The held activity is set by setActivity or startUpdate and is
 * cleared when that activity is destroyed.
 */
package com.galrifen.up

import android.app.Activity
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.didiglobal.booster.instrument.logInfo
import com.didiglobal.booster.instrument.logDebug
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.base.publish.PublishHostLocator

abstract class BaseUpdater {

    /**
     * Created once per instance from the CommonEnv context; registerListener and
     * unregisterListener must use this same manager, or the listener could not be removed.
     */
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(CommonEnv.getContext())

    /**
     * Logs byte progress only while DOWNLOADING and logs every other state at debug level.
     */
    private val installStateListener: InstallStateUpdatedListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            logInfo("BaseUpdater", "update progress ${state.bytesDownloaded()}/${state.totalBytesToDownload()}")
        } else {
            logDebug("BaseUpdater", "update state $state")
        }
        // DOWNLOADED, FAILED and CANCELED end a flow, so the listener removes itself; each new
        // flexible flow in startUpdate registers it again.
        if (state.installStatus() == InstallStatus.DOWNLOADED
                || state.installStatus() == InstallStatus.FAILED
                || state.installStatus() == InstallStatus.CANCELED) {
            appUpdateManager.unregisterListener(installStateListener)
        }
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // Builds an updater_inapp_updates record with state download_finish before showing the
            // install prompt.
            PublishHostLocator.getHostBuilder("updater_inapp_updates")
                    .put("state", "download_finish")
                    .put("pkg_from", "vid")
                    .build()
            promptCompleteUpdate()
        }
    }

    @JvmField var appUpdateInfo: AppUpdateInfo? = null

    /**
     * Used only as the dialog owner in promptCompleteUpdate; null there means the update completes
     * without asking.
     */
    private var activity: Activity? = null

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Below Lollipop the callback gets false at once; otherwise it is invoked later by one of the
     * task listeners, not inside this call.
     */
    fun checkUpdate(callback: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val task = appUpdateManager.appUpdateInfo
            task.addOnSuccessListener(CheckUpdateSuccessListener<AppUpdateInfo>(this, callback))
            task.addOnFailureListener(CheckUpdateFailureListener(callback))
        } else {
            callback(false)
        }
    }

    /**
     * Positive button completes the update and records completeUpdate_1; the negative button has a
     * null listener, so it only closes the dialog and the downloaded update stays pending. With no
     * activity, the update completes directly and records completeUpdate_2.
     */
    fun promptCompleteUpdate() {
        activity?.let {
            AlertDialog.Builder(it)
                    .setMessage(R.string.aef)
                    .setPositiveButton(R.string.aek) { _, _ ->
                        appUpdateManager.completeUpdate()
                        PublishHostLocator.getHostBuilder("updater_inapp_updates")
                                .put("state", "completeUpdate_1")
                                .put("pkg_from", "vid")
                                .build()
                    }
                    .setNegativeButton(R.string.aej, null)
                    .show()
        } ?: run {
            appUpdateManager.completeUpdate()
            PublishHostLocator.getHostBuilder("updater_inapp_updates")
                    .put("state", "completeUpdate_2")
                    .put("pkg_from", "vid")
                    .build()
        }
    }

    fun startUpdate(activity: FragmentActivity): Boolean {
        // Works on a local snapshot, so a later change to the field does not affect this call.
        val appUpdateInfo = this.appUpdateInfo ?: return false

        this.activity = activity

        // Each call adds a new observer; on destroy it drops the reference, so
        // promptCompleteUpdate stops using a dead activity and falls back to completing directly.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    this@BaseUpdater.activity = null
                }
                else -> {
                }
            }
        })

        // Checked in order. For example, info with UPDATE_NOT_AVAILABLE but installStatus
        // DOWNLOADED skips the first branch and only prompts; any other combination returns false.
        return when {
            appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                // Starts the flow with request code 100002, then registers the listener so
                // progress and completion are seen.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 100002)
                appUpdateManager.registerListener(installStateListener)
                PublishHostLocator.getHostBuilder("updater_inapp_updates")
                        .put("state", "startUpdateFlow")
                        .put("pkg_from", "vid")
                        .build()
                true
            }
            appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED -> {
                promptCompleteUpdate()
                true
            }
            else -> false
        }
    }
}
