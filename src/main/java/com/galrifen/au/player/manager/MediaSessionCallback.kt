/*
 * Turns MediaSession transport commands into calls on the AudioPlayerManager passed in. Next and
 * previous, and play while the player state is 0, act only while AudioPlayerService.isRunning is
 * true; pause, seek, stop and play-from-id do not check it. The previous track is chosen from the
 * AudioPlayQueueManager queue according to the loop_mode preference. Stop clears the playlist,
 * disconnects the media browser and stops AudioMediaService. Media-button key-down events build
 * play_action events before the base class handles the key.
 */
package com.galrifen.au.player.manager

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.service.AudioMediaService
import com.galrifen.au.player.service.AudioPlayerService
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.AudioPreferences

/**
 * Holds no state of its own; every callback reads or changes the manager given at construction.
 */
class MediaSessionCallback(private val manager: AudioPlayerManager) : MediaSessionCompat.Callback() {
    override fun onPlay() {
        // State 0 restarts the current audio with fromPlayQueue false, provided there is one; any
        // other state goes straight to playerStart.
        if (manager.playerState == 0) {
            if (AudioPlayerService.isRunning) {
                manager.currentAudio?.let {
                    manager.start(it, false)
                }
            }
        } else {
            manager.playerStart()
        }
    }

    override fun onPause() {
        manager.handler.pause()
    }

    override fun onStop() {
        // The steps run in this order: clear the playlist, disconnect the browser, then stop the
        // service.
        manager.clearPlaylist()
        manager.mediaBrowser.disconnect()
        CommonEnv.getContext().stopService(Intent(CommonEnv.getContext(), AudioMediaService::class.java))
    }

    override fun onSkipToNext() {
        if (AudioPlayerService.isRunning) {
            manager.next(true)
        }
    }

    override fun onSkipToPrevious() {
        if (AudioPlayerService.isRunning) {
            val lastInfo = manager.currentAudio ?: return
            var previousBean: AudioInfoBean? = null
            val queueManager = AudioPlayQueueManager.instance
            // With an empty queue previousBean stays null and nothing is loaded.
            if (queueManager.playQueue.size != 0) {
                val size = queueManager.playQueue.size
                val indexOf = queueManager.indexOf(lastInfo)
                // If the current audio is not in the queue, the first queue item is used.
                if (indexOf == -1) {
                    previousBean = queueManager.playQueue[0]
                } else {
                    // loop_mode defaults to 1. Modes 1 and 2 step back one place and wrap around;
                    // e.g. with size 4, index 0 gives 3 and index 2 gives 1. Any mode other than
                    // 1, 2 or 3 reloads lastInfo.
                    val loopMode = AudioPreferences.getInt("loop_mode", 1)
                    previousBean = if (loopMode != 1 && loopMode != 2) {
                        // Loop mode 3: the previous track is looked up by the hash of its path
                        if (loopMode == 3) {
                            val value = queueManager.idCache.getPrevious(lastInfo.path.hashCode())
                            // If no queue item's path hash equals the returned value, lastInfo is
                            // reloaded.
                            queueManager.playQueue.firstOrNull { it.path.hashCode().toLong() == value } ?: lastInfo
                        } else lastInfo
                    } else {
                        queueManager.playQueue[if (indexOf == 0) size - 1 else indexOf - 1]
                    }
                }
            }
            // currentAudio is filled in when it is null, so the !! on the next read has a value.
            // The shared static position is reset to 0 before loading.
            previousBean?.let { bean ->
                if (manager.currentAudio == null) {
                    manager.currentAudio = bean
                }
                bean.from = manager.currentAudio!!.from
                AudioPlayerManager.currentPosition = 0L
                manager.loadAudio(bean, true)
            }
        }
    }

    override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {
        // A request without extras is ignored, and so is one without an AudioInfo parcel; a
        // missing fromPlayQueue reads as false.
        if (extras == null) return
        val audioInfo = extras.getParcelable<AudioInfoBean>("AudioInfo")
        val fromPlayQueue = extras.getBoolean("fromPlayQueue")
        audioInfo?.let {
            manager.start(it, fromPlayQueue)
        }
    }

    override fun onSeekTo(position: Long) {
        // The Long position is narrowed to Int, so values above Int.MAX_VALUE are not kept.
        manager.seekTo(position.toInt())
    }

    override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
        val keyEvent = mediaButtonEvent.getParcelableExtra<KeyEvent>("android.intent.extra.KEY_EVENT")
        c.logDebug("AudioPlayerManager", "onMediaButtonEvent keyEvent:$keyEvent")
        // Only ACTION_DOWN events build a play_action event, and other key codes build none; every
        // path still returns the base class result, so the key is handled there as well.
        if (keyEvent?.action == KeyEvent.ACTION_DOWN) {
            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music").put("act", "play")
                        .setMode(5)
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music").put("act", "pause")
                        .setMode(5)
                }
                KeyEvent.KEYCODE_MEDIA_NEXT -> {
                    PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music").put("act", "next").setMode(5)
                }
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                    PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music").put("act", "pre").setMode(5)
                }
                KeyEvent.KEYCODE_MEDIA_STOP -> {
                    PublishHostLocator.getHostBuilder("play_action").put("from", "notify_bar").put("type", "music").put("act", "close").setMode(5)
                }
            }
        }
        return super.onMediaButtonEvent(mediaButtonEvent)
    }
}
