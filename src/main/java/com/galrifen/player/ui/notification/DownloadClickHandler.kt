/*
 * Handles a tap on a download notification using the task's latest info. A finished task whose
 * file resolves to type code 1001 opens MainActivity with extras that name the task. Every other
 * case opens the downloads page through the receiver. Because the class is a function object, it
 * can be passed wherever a (TaskInfo?) -> Unit callback is expected.
 */
package com.galrifen.player.ui.notification

import android.content.Context
import android.content.Intent
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.player.AppConstants
import com.galrifen.player.ui.activities.MainActivity

class DownloadClickHandler(
    private val receiver: DownloadNotificationReceiver,
    private val taskKey: String,
    private val context: Context,
) : (TaskInfo?) -> Unit {
    override fun invoke(taskInfo: TaskInfo?) {
        // A null task does nothing at all; it does not even open the downloads page.
        if (taskInfo == null) return
        when (taskInfo.state) {
            "SUCCESS" -> {
                // The state check uses the TaskInfo passed in, but the file type is read from the
                // current LiveData value for taskKey. If that value is null, the downloads page
                // opens instead.
                val info = DownloadManager.instance.getTaskLiveData(taskKey).value
                if (info != null) {
                    val fileType = b.getMimeType(info) ?: run {
                        receiver.openDownloadsPage(context)
                        return
                    }
                    val fileTypeCode = b.getFileType(fileType)
                    if (fileTypeCode != 1001) {
                        receiver.openDownloadsPage(context)
                        return
                    }
                    val startupFlag = AppConstants.StartupFlag.value
                    val mainIntent = Intent(context, MainActivity::class.java)
                    mainIntent.putExtra("go_video_player", true)
                    mainIntent.putExtra("task_key", taskKey)
                    // Starting an activity from a Context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(mainIntent)
                } else {
                    receiver.openDownloadsPage(context)
                }
            }
            else -> receiver.openDownloadsPage(context)
        }
    }
}
