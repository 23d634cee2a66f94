/*
 * Opens an audio file in the player: it looks up or registers the file by path on the IO
 * dispatcher and converts it to a UI audio record, then, back on the caller's context, hands a
 * one-track list to the AudioPlayerHost for the top activity.
 */
package com.galrifen.player.utils.ext

import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.au.player.publish.AudioPlayerParam
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.utils.MediaTypeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openAudio(
    path: String,
    from: String
) {
    // Null here means the data manager had no entry for the path or the conversion gave none.
    val audio: UIAudioInfo? = withContext(Dispatchers.IO) {
        AudioDataManager.queryOrAddAudioByPath(path)?.run {
            UIAudioRepository.instance.toUIAudioInfo(this)
        }
    }
    // With no top activity the call ends without opening anything, and it also returns early when
    // neither lookup finds the audio.
    ActivityStack.getInstance().getTopActivity()?.let { topActivity ->
        val audioPlayerHost = c.r0(AudioPlayerHost::class.java)
        // fall back to looking the file up by path when it is not in the database
        val audioInfo = audio ?: MediaTypeUtils.findAudioInfo(path) ?: return
        audioPlayerHost.initPlayer(
            topActivity,
            AudioPlayerParam.Builder().apply {
                // Only this single track is given to the player, and the from value is passed
                // through to the player parameters.
                audioList = listOf(CommonUtils.toAudioInfoBean(audioInfo))
                isOpenDetail = true
                isPullUp = true
                isRestPlay = true
                setFrom(from)
            }.build()
        )
    }
}
