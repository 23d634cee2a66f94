/*
 * Handles the downloader's result callbacks. onOpen gets the path of a finished file, and onShare
 * gets a reason string. Each first logs an updater_state event (download_suc or download_fail) and
 * then passes the same call on to every listener in UpdateManager.updateListeners. When
 * config.installAfterDownload is set, onOpen also launches the system package installer on the
 * file before passing the call on.
 */
package com.galrifen.up.publish

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.up.publish.option.PublishActionHandler
import java.io.File

class DownloadStateListener(private val config: UpdateManager.Config) : PublishActionHandler.PublishActionCallback {
    override fun onOpen(context: Context, path: String) {
        PublishHostLocator.getHostBuilder("updater_state")
            .put("state", "download_suc")
            .put("pkg_from", "vid")
            .build()

        if (config.installAfterDownload) {
            val file = File(path)
            val intent = Intent(Intent.ACTION_VIEW)
            // The context here may not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val data: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val authority: String = context.packageName + ".fileProvider"
                data = FileProvider.getUriForFile(context, authority, file)
            } else {
                data = Uri.fromFile(file)
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive")
            context.startActivity(intent)
        }

        // Listeners are called after the installer intent is started, so they cannot stop the
        // install.
        UpdateManager.updateListeners.forEach {
            it.onOpen(context, path)
        }
    }

    override fun onShare(context: Context, reason: String) {
        PublishHostLocator.getHostBuilder("updater_state")
            .put("state", "download_fail")
            .put("pkg_from", "vid")
            .build()

        UpdateManager.updateListeners.forEach {
            it.onShare(context, reason)
        }
    }
}
