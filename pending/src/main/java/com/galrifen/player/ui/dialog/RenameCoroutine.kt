/*
 * Renames a download task's file and then the task's name in DownloadManager, picking the route
 * from the file type code returned for the task. Video and audio files go through their data
 * managers on the main thread, and the task is renamed only if that succeeds. Any other file is
 * renamed directly on disk. The caller must set activityRef to a FragmentActivity, because both
 * media branches cast it to one.
 */
package com.galrifen.player.ui.dialog

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.md.constant.OperationResult
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.VideoDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

/** Renames the file of a download task and then updates the task name. */
class RenameCoroutine(
    private val task: TaskInfo,
    private val activityRef: Ref.ObjectRef<Activity?>,
    private val newName: String
) {
    suspend fun run() {
        // Built from the task's current directory and name, so /dl plus a.mp4 gives /dl/a.mp4.
        val oldPath = task.fileDir + File.separator + task.fileName
        // 1001: video file, 1002: audio file
        when (com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(task)) {
            1001 -> {
                // The lookup runs on the calling dispatcher; a null result leaves both the file
                // and the task name unchanged.
                val videoInfo = CommonUtils.queryVideoInfo(VideoDataManager, oldPath)
                if (videoInfo != null) {
                    // renameVideo is given the activity, so the call is moved to the main thread.
                    withContext(Dispatchers.Main) {
                        VideoDataManager.renameVideo(
                            activityRef.element as FragmentActivity,
                            videoInfo,
                            newName
                        ) { result, _ ->
                            if (result == OperationResult.SUCCESS) {
                                // Only a SUCCESS result renames the task, which keeps the task
                                // name in line with the file.
                                DownloadManager.updateTaskName(
                                    task.taskKey,
                                    newName,
                                    IgnoreBooleanResult
                                )
                            }
                        }
                    }
                }
            }
            1002 -> {
                // Queried before switching threads; a null result skips the whole rename.
                val audioInfo = AudioDataManager.queryOrAddAudioByPath(oldPath)
                withContext(Dispatchers.Main) {
                    if (audioInfo != null) {
                        // audio is renamed without the extension
                        var title = newName
                        if (title != "" && title.contains(".")) {
                            // Everything from the last dot is dropped, so clip.final.mp3 becomes
                            // clip.final, while the task still gets the full newName.
                            title = title.substring(0, title.lastIndexOf("."))
                        }
                        AudioDataManager.renameAudio(
                            activityRef.element as FragmentActivity,
                            audioInfo,
                            title
                        ) { result, _ ->
                            if (result == OperationResult.SUCCESS) {
                                DownloadManager.updateTaskName(task.taskKey, newName, IgnoreAudioRenameResult)
                            }
                        }
                    }
                }
            }
            else -> {
                // Same directory with the new name, so this is a rename in place.
                val newPath = task.fileDir + File.separator + newName
                val oldFile = File(oldPath)
                if (!oldFile.renameTo(File(newPath))) {
                    // When renameTo returns false, ExtFileHelper.moveFile is tried with the app
                    // context.
                    ExtFileHelper.moveFile(CommonEnv.getContext(), oldFile, File(newPath))
                }
                // The task name is updated after either path.
                DownloadManager.updateTaskName(task.taskKey, newName, IgnoreRenameResult)
            }
        }
    }
}
