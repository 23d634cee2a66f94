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
        // Audio is re-read only on SUCCESS. The callback gets null info on failure or if the id is
        // no longer found, and only a found record is broadcast.
        val audioInfo = if (result != OperationResult.SUCCESS) {
            null
        } else {
            AudioDataManager.repository.getAudioById(info.id)?.also {
                AudioDataManager.notifyAudioInfoChange(it)
            }
        }
        // The callback and the report both run on the main thread.
        withContext(Dispatchers.Main) {
            callback?.invoke(result, audioInfo)
            // used_time is the number of milliseconds since the caller set startTime. count is
            // always 1 because one file is renamed.
            PublishHostLocator.getHostBuilder(
                "xmedia_data_action"
            )
                .put("act", "rename")
                .put("used_time", (System.currentTimeMillis() - startTime.element).toString())
                .put("count", "1")
                .put("type", "audio")
                .report(MediaConfig.instance.reportPercent)
        }
    }
}

suspend fun VideoDataManager.renameCoroutine(
    context: FragmentActivity,
    video: VideoInfo,
    newFileName: String,
    callback: ((OperationResult, VideoInfo?) -> Unit)?,
    startTime: Long
) {
    // 执行重命名
    val resultCode = repository.rename(context, video, newFileName)
    // 查询重命名后的视频信息
    var result: VideoInfo? = null
    // Only a successful rename re-reads the row; if it is gone, the callback still gets the result
    // code with a null video.
    if (resultCode == OperationResult.SUCCESS){
        val newVideo = repository.findById(video.id)
        if (newVideo != null){
            result = newVideo
            // 刷新 所有数据源
            refreshVideosAfterChange(newVideo)
        }
    }

    // Callback, report and flag reset run on the main thread; the finally clears refreshing even
    // if the callback throws.
    withContext(Dispatchers.Main) {
        try {
            callback?.invoke(resultCode, result)
            PublishHostLocator.createBuilder("xmedia_data_action")
                .put("act", "rename")
                .put("used_time", "${System.currentTimeMillis() - startTime}")
                .put("count", "1")
                .put("type", "video")
                .setMode(MediaConfig.reportPercent)
        } finally {
            refreshing = false
        }
    }
}
