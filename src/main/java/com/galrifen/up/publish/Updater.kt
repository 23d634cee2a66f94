package com.galrifen.up.publish

import android.app.Activity
import com.galrifen.up.BaseUpdater

/**
 * Entry the home screen uses: shows the update dialog when the remote config announces a newer
 * version, and hands the current activity to the Play in-app updater.
 */
object Updater {
    val updater: BaseUpdater
        get() = UpdateManager

    fun checkUpdate(activity: Activity): Boolean = UpdateManager.showUpdateDialog(activity)
}
