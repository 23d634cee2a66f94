/*
 * Implements the AudioPlayerHost entry points that callers use to start playback, read the current
 * track, store audio records and attach the mini controller. initPlayer picks a track from the
 * param list and rejects a path that is neither a URL nor an existing file. It may then open the
 * detail screen, and it hands the track to the AudioClientManager singleton, either to play alone
 * or together with the whole list. Database writes go through AudioInfoDatabaseManager, and
 * playback state lives in the manager singletons rather than in this class.
 */
package com.galrifen.au.player.ispImp

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.ViewGroup
import com.didiglobal.booster.instrument.c
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.audio.player.client.AudioPlayerClient as AudioClient
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.manager.AudioPlayQueueManager
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.au.player.publish.AudioPlayerParam
import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager
import com.galrifen.au.player.service.InitProcessService
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.au.player.ui.widget.AudioControllerView
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.FileUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.regex.Pattern

class AudioPlayerImpl : AudioPlayerHost {

    override fun initPlayer(activity: Activity, audioPlayerParam: AudioPlayerParam) {
        val audioInfoList = audioPlayerParam.audioInfoList
        // When playIndex is -1, loop mode 3 is set and a random index in [0, size) is drawn; e.g.
        // size 5 and random 0.73 give 3.65, so index 3. The list must hold at least one item,
        // because the chosen index is read directly.
        val index = if (audioPlayerParam.playIndex != -1) {
            audioPlayerParam.playIndex
        } else {
            AudioClientManager.instance.setLoopMode(3)
            (Math.random() * audioInfoList.size.toDouble()).toInt()
        }
        val localAudioInfo = audioInfoList[index]
        val fileFromPath = File(localAudioInfo.path)

        val isUrl = Pattern.compile("[a-zA-z]+://[^\\s]*").matcher(localAudioInfo.path).matches()

        // -1 marks a missing file; an existing empty file gives 0 and still passes the check
        // below.
        val length = if (FileUtils.isFileExists(fileFromPath)) fileFromPath.length() else -1L
        // Neither a URL nor an existing local file
        if (!isUrl && length < 0) {
            PublishHostLocator.getHostBuilder("play_exception")
                .put("type", "music")
                .put("from", localAudioInfo.from)
                .put("exception_type", "no_file")
                .build()
            // Deletes MediaStore rows whose _data column equals the path; any exception is only
            // logged, and the toast and early return still follow.
            try {
                activity.contentResolver.delete(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    "_data= ?",
                    arrayOf(localAudioInfo.path)
                )
            } catch (e: Exception) {
                c.logError("AudioPlayerImpl", "file not exist but delete from system media error $e")
            }
            ToastUtils.show("File not exist")
            return
        }
        c.logDebug("AudioPlayerImpl", "List size:${audioInfoList.size} AudioPlayerParam:${audioPlayerParam}")
        // The caller's from and referrer are copied onto the chosen bean before it reaches the
        // detail screen or the client manager.
        localAudioInfo.from = audioPlayerParam.from
        localAudioInfo.referer = audioPlayerParam.referrer
        if (audioPlayerParam.isOpenDetail) {
            // The third argument is 0 when isPullUp is set and -1 otherwise.
            AudioPlayerDetailActivity.start(
                activity,
                localAudioInfo,
                if (audioPlayerParam.isPullUp) 0 else -1
            )
        }
        // With isPlayNext only this bean goes to playAudio; otherwise the full list and the bean
        // go to startAndUpdatePlayQueue, after the flags below are set.
        if (audioPlayerParam.isPlayNext) {
            AudioClientManager.instance.playAudio(localAudioInfo, true)
        } else {
            // The sw_pause_on_detach preference defaults to true when it is unset.
            localAudioInfo.isPauseOrDetach = AudioPreferences.getBoolean(
                "sw_pause_on_detach",
                true
            )
            localAudioInfo.isResetPlay = audioPlayerParam.isRestPlay
            AudioClientManager.instance.startAndUpdatePlayQueue(audioInfoList, localAudioInfo)
        }
    }

    override fun release() {
        AudioClientManager.instance.togglePlayPause()
    }

    override fun getCurrentAudio(): AudioInfoBean? {
        return AudioClientManager.instance.currentAudioInfo
    }

    override fun getCurrentIndex(): Int {
        // The index comes from the client instance, not from AudioClientManager.
        return AudioClient.instance.getCurrentIndex()
    }

    override suspend fun saveAudioInfo(id: String, name: String, path: String) {
        AudioInfoDatabaseManager.getInstance().updateAudioInfoBeanPath(id, name, path)
    }

    override suspend fun saveAudioEntries(entries: List<Pair<Long, String?>>) {
        // Building the beans and the database call both run on the IO dispatcher, so callers may
        // suspend here from the main thread.
        withContext(Dispatchers.IO) {
            val list = mutableListOf<AudioInfoBean>()
            entries.forEach {
                list.add(
                    AudioInfoBean().apply {
                        this.mediaId = it.first
                        // A null path becomes an empty string; mediaId takes the pair's first
                        // value.
                        this.path = it.second ?: ""
                    }
                )
            }
            AudioInfoDatabaseManager.getInstance().saveAudioInfoAsyncFromLocation(list, "", "", "", 0L)
        }
    }

    override fun addAudioControllerView(viewGroup: ViewGroup) {
        viewGroup.addView(AudioControllerView(viewGroup.context))
        // A page_view event is recorded each time a bar is added.
        AnalyticsHelper.getInstance().recordEvent("page_view", "page", "music_bar")
        // Only when no player service is attached: a non-empty stored play queue leads to
        // connecting the client, and an empty one starts InitProcessService instead. The coroutine
        // runs in a new MainScope on the main dispatcher.
        if (AudioClientManager.instance.playerService == null) {
            MainScope().launch {
                val list = AudioPlayQueueManager.getAllPlayQueueItem()
                if (list.size != 0) {
                    AudioClient.instance.connect(CommonEnv.getContext())
                } else {
                    // startService throws IllegalStateException when the system refuses a service
                    // start from the background; here that is only logged.
                    try {
                        CommonEnv.getContext().startService(Intent(CommonEnv.getContext(), InitProcessService::class.java))
                    } catch (e: IllegalStateException) {
                        c.logError("InitProcessService", "error start InitProcessService, e: $e")
                    }
                }
            }
        }
    }
}
