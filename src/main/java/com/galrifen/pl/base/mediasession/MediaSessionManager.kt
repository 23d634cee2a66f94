/*
 * Wraps a MediaSessionCompat that routes media-button and transport-control events to the supplied
 * callback. init must run first, because mediaSessionCompat is lateinit. It sets the flags,
 * publishes a playback state that lists the supported actions, keeps that builder and activates
 * the session. After that, updateMetadata and updatePlaybackState publish track details and play
 * state. hookMediaSession deactivates and releases the session, and on API 27 it first replaces
 * the framework session's internal callback handler through reflection.
 */
package com.galrifen.pl.base.mediasession

import android.annotation.SuppressLint
import android.content.Context
import android.media.session.MediaSession
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.getFieldValue
import com.galrifen.base.utils.setFieldValue
import java.lang.reflect.Constructor

class MediaSessionManager(
    val context: Context,
    private val mediaSessionTag: String,
    private val mediaSessionCallback: MediaSessionCompat.Callback
) {
    lateinit var mediaSessionCompat: MediaSessionCompat
    /**
     * init stores this builder and updatePlaybackState reuses it, so the action set carries into
     * every state update.
     */
    private var playbackStateBuilder: PlaybackStateCompat.Builder? = null

    /**
     * Calling this before init throws UninitializedPropertyAccessException, which the catch below
     * logs instead of letting it propagate.
     */
    fun activate() {
        try {
            mediaSessionCompat.isActive = true
        } catch (e: Exception) {
            c.logError("MediaSessionManager", e.message, e)
        }
    }

    fun init() {
        mediaSessionCompat = MediaSessionCompat(context, mediaSessionTag)
        mediaSessionCompat.apply {
            setCallback(mediaSessionCallback)
            try {
                setFlags(
                    MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                            MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                )

                PlaybackStateCompat.Builder().setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SEEK_TO
                )
                    .also { playbackStateBuilder = it }
                    .run { setPlaybackState(build()) }

                isActive = true
                c.logDebug("MediaSessionManager", "init")
            } catch (e: Exception) {
                c.logError("MediaSessionManager", e.message, e)
            }
        }
    }

    /**
     * There is no guard here, so this throws if init has not run.
     */
    fun getTransportControls(): MediaControllerCompat.TransportControls {
        return mediaSessionCompat.controller.transportControls
    }

    fun hookMediaSession() {
        var handler: Any? = null
        // On API 27, swap the framework session's callback handler before releasing it
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            try {
                val constructors = Class.forName(
                    "android.media.session.MediaSession\$CallbackMessageHandler"
                ).declaredConstructors
                val size = constructors.size
                // Each declared constructor is tried until one yields a handler. If none does,
                // handler stays null and no swap takes place.
                for (i in 0 until size) {
                    val constructor = constructors[i]
                    constructor.isAccessible = true
                    handler = createCallbackHandler(constructor)
                    if (handler != null) {
                        break
                    }
                }
                if (handler != null) {
                    (getFieldValue(mediaSessionCompat.mediaSession, "mCallback") as Handler).removeMessages(24)
                    setFieldValue(mediaSessionCompat.mediaSession, "mCallback", handler)
                    c.logDebug("MediaSessionManager", "hook success")
                }
            } catch (e: Exception) {
                c.logDebug("MediaSessionManager", "hook fail $e")
            }
        }
        // Deactivation and release run whether the swap succeeded, failed or was skipped on other
        // API levels.
        mediaSessionCompat.let {
            it.isActive = false
            it.release()
        }
    }

    @SuppressLint("NewApi")
    private fun createCallbackHandler(constructor: Constructor<*>): Any? {
        c.logDebug("MediaSessionManager", constructor.toString())
        return try {
            constructor.newInstance(Looper.getMainLooper(), LooperCallback())
        } catch (e: Exception) {
            try {
                val instance = mediaSessionCompat.mediaSession
                val looper = Looper.getMainLooper()
                val callback = FallbackCallback()
                constructor.newInstance(instance, looper, callback)
            } catch (ex: Exception) {
                c.logDebug("MediaSessionManager", "hook fail tryNewHandler $ex")
                null
            }
        }
    }

    /**
     * Neither callback class overrides anything, so the replacement handler acts on no session
     * events.
     */
    class LooperCallback : MediaSession.Callback()


    class FallbackCallback : MediaSession.Callback()

    fun updateMetadata(title: String?, artist: String?, album: String?, duration: Long) {
        try {
            val name = title ?: ""
            // The title is cut at its first dot: "song.name.mp3" becomes "song", "Track" stays
            // unchanged, and a null title becomes "".
            val songName = if (name.contains(".")) name.substring(0, name.indexOf(".")) else name
            MediaMetadataCompat.Builder().apply {
                putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    songName
                )
                putString(
                    MediaMetadataCompat.METADATA_KEY_ARTIST,
                    artist
                )
                putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM,
                    album
                )
                putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION,
                    duration
                )
                // Both artwork URIs are written explicitly as null.
                putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                    null
                )
                putString(
                    MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                    null
                )
            }.run {
                mediaSessionCompat.setMetadata(build())
            }
        } catch (e: Exception) {
            c.logError("MediaSessionManager", e.message, e)
        }
    }

    fun updatePlaybackState(state: Int, position: Long) {
        // The builder is null if init failed before storing it. In that case it is rebuilt here
        // with the same action set.
        if (playbackStateBuilder == null) {
            playbackStateBuilder =
                PlaybackStateCompat.Builder().setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SEEK_TO
                )
        }
        playbackStateBuilder?.run {
            // Playback speed is fixed at 1f, and the position is passed through unchanged.
            setState(state, position, 1f)
            mediaSessionCompat.setPlaybackState(build())
        }
    }
}
