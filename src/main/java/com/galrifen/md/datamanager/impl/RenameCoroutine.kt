/*
 * Renames one audio file through the repository and refreshes its record on success. Then, on the
 * main thread, it hands the outcome to the callback and builds a usage report that includes the
 * elapsed time.
 */
package com.galrifen.md.datamanager.impl

import androidx.fragment.app.FragmentActivity
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.OperationResult
import com.galrifen.md.database.entity.audio.AudioInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.galrifen.md.database.entity.video.VideoInfo

class RenameCoroutine(
    private val activity: FragmentActivity,
    private val info: AudioInfo,
    private val newName: String,
    private val callback: ((OperationResult?, AudioInfo?) -> Unit)?,
    private val startTime: Ref.LongRef
) {
    suspend fun run() {
        val result = AudioDataManager.repository.rename(activity, info, newName)
        // A non-SUCCESS result skips the lookup and passes null. On success the value is still
        // null if getAudioById finds nothing, and then no change notification is sent.
        val audioInfo = if (result != OperationResult.SUCCESS) {
            null
        } else {
            AudioDataManager.repository.getAudioById(info.id)?.also {
                AudioDataManager.notifyAudioInfoChange(it)
            }
        }
        withContext(Dispatchers.Main) {
            callback?.invoke(result, audioInfo)
            PublishHostLocator.getHostBuilder(
                "xmedia_data_action"
            )
                .put("act", "rename")
                .put("used_time", (System.currentTimeMillis() - startTime.element).toString())
                .put("count", "1")
                .put("type", "audio")
                .setMode(MediaConfig.getReportPercent())
        }
    }
}

