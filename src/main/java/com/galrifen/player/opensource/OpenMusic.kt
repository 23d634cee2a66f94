/*
 * Opens an audio file handed to the app from outside. launch looks up a UIAudioInfo for filePath
 * and passes it to openAudio, which sends remote and content URIs straight to playAudio. Local
 * files must exist and be non-empty; they are first enriched by updateLocalAudioInfo in a
 * main-scope coroutine. playAudio logs a "pullup" event, starts the player with a one-item list
 * and closes the activity. durationTime is state shared between the metadata callback and the
 * duration copy.
 */
package com.galrifen.player.opensource

import android.app.Activity
import android.text.TextUtils
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.au.player.publish.AudioPlayerParam
import com.galrifen.base.utils.StringUtils
import com.galrifen.md.database.AudioRepository
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.publish.MetadataReader
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.OtherInfoInitializer
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.MediaTypeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * fromSource, "2_" by default, becomes the "from" value for both tracking and the player
 * parameters.
 */
open class OpenMusic(
    openSourceType: String,
    var filePath: String? = null,
    val fromSource: String = "2_"
) : OpenSourceBase(openSourceType) {

    /**
     * Stays 0 until a metadata callback reports a duration; a read is attempted only while it is 0
     * or below.
     */
    var durationTime: Long = 0

    override fun launch(activity: Activity) {
        super.launch(activity)
        val path = filePath
        if (path == null) {
            activity.finish()
        } else {
            // When findAudioInfo returns null, nothing happens and the activity stays open.
            val info = MediaTypeUtils.findAudioInfo(path)
            info?.let {
                openAudio(info, activity, fromSource)
            }
        }
    }

    fun openAudio(audioInfo: UIAudioInfo, activity: Activity, from: String) {
        // A missing audioInfo and a missing path both become "", and either one finishes the
        // activity.
        val path = audioInfo.audioInfo?.path ?: ""
        if (TextUtils.isEmpty(path)) {
            activity.finish()
            return
        } else if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("content://")) {
            // Remote and content URIs skip the file check and the database update, and pass "" as
            // referrer where local files pass null.
            playAudio(audioInfo, activity, from, "")
        } else {
            val file = File(path)
            // A file that fails isValidFile or has length 0 shows the play_error toast and closes
            // the activity.
            if (StringUtils.isValidFile(file) && file.length() > 0) {
                // Inside the coroutine, updateLocalAudioInfo must finish before playAudio runs;
                // its IO work moves off the main thread through withContext.
                MainScope().launch {
                    updateLocalAudioInfo(audioInfo)
                    playAudio(audioInfo, activity, from, null)
                }
            } else {
                val string = activity.getString(R.string.play_error)
                ToastUtils.showToastWithDuration(string)
                activity.finish()
            }
        }
    }

    fun playAudio(audioInfo: UIAudioInfo, activity: Activity, from: String, referrer: String?) {
        EventTracker.getInstance()
            .logEventPairs("pullup", "from", from, "type", "music")
        val audioInfoBean = CommonUtils.toAudioInfoBean(audioInfo)
        val audioPlayerService = com.didiglobal.booster.instrument.c.r0(AudioPlayerHost::class.java)
        audioPlayerService.initPlayer(
            activity,
            AudioPlayerParam.Builder()
                .apply { audioList = listOf(audioInfoBean) }
                .apply { isOpenDetail = true }
                .apply { isPullUp = true }
                .apply { isRestPlay = true }
                .setFrom(from)
                .apply { this.referrer = referrer }
                .build()
        )
        // Called before finish so the activity closes with no transition animation.
        activity.overridePendingTransition(0, 0)
        activity.finish()
    }

    /**
     * Steps run in order: OtherInfoInitializer on IO, then a database lookup by path. A found
     * row's id is copied, the duration is read if unset, a row is inserted only for new media with
     * a mediaId, and a missing mediaId is tracked.
     */
    suspend fun updateLocalAudioInfo(info: UIAudioInfo) {
        withContext(Dispatchers.IO) {
            OtherInfoInitializer(info)
        }
        com.didiglobal.booster.instrument.c.logInfo(this::class.java.simpleName, "initOtherInfo:$info")
        val result = withContext(Dispatchers.IO) {
            val path = info.audioInfo?.path ?: ""
            AudioDataManager.queryAudioByPath(path)
        }
        result?.run {
            info.audioInfo?.id = this.id
        }
        // The copy below takes whatever durationTime holds once readMetadata returns. When no
        // callback has set it by then, 0 is written.
        if (durationTime <= 0) {
            MetadataReader.readMetadata(info.audioInfo?.path, object :
                MetadataReader.MetadataCallback {
                override fun onError(msg: String) {
                }

                override fun onMetadata(width: Int, height: Int, rotation: Int, duration: Long) {
                    durationTime = duration
                }
            })
            info.audioInfo?.durationTime = durationTime
        }
        // Inserting only when the lookup found nothing keeps a stored path from being added again.
        if (result == null && !info.audioInfo?.mediaId.isNullOrEmpty()) {
            com.didiglobal.booster.instrument.c.logInfo(this::class.java.simpleName, "addAudioInfo:$info")
            info.audioInfo?.let {
                withContext(Dispatchers.IO) {
                    AudioRepository.audioInfoDaoWrapper.insertAudios(it)
                }
            }
        }
        // This event fires whether or not a row already existed.
        if (info.audioInfo?.mediaId.isNullOrEmpty()) {
            EventTracker.getInstance()
                .logEvent("no_media_id", "type", "audio")
        }
    }

}
