package com.galrifen.pl.ui.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import android.os.Build
import androidx.annotation.RequiresApi
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.base.publish.PublishHostLocator

import kotlin.math.roundToInt
/**
 * With boost, volumes run from 0 to 2 * maxVolume. The part above the system stream maximum is
 * kept in extraVolume and realised through LoudnessEnhancer.
 */
object VolumeUtils {
    private val audioManager: AudioManager =
        CommonEnv.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var maxVolume: Int = 1

    init {
        try {
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Zero is replaced by 1, and a throwing lookup leaves the default 1, so volumeToLevel
            // never divides by zero.
            maxVolume = if (max == 0) 1 else max
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /*implement media player volume boost ***************************************/
    var extraVolume: Int = 0


    /**
     * Detects headset plug and Bluetooth headset connection changes; each change resets the
     * volume boost.
     */
    @SuppressLint("StaticFieldLeak")
    var headsetReceiver: HeadSetPlugReceiver? = null

    /**
     * Maximum volume boost supported.
     */
    private var maxBoost = 3000

    /**
     * Master switch for boost.
     */
    var boostEnabled = true

    /**
     * LoudnessEnhancer instance to use on the Android framework to amplify the volume. This is
     * both initialized once and then set with a desired sound level.
     */
    var loudnessEnhancer: LoudnessEnhancer? = null

    /** The player's audio session, which the loudness enhancer attaches to. */
    var audioSessionId: Int? = null

    @JvmStatic
    fun releaseAudioEffects() {
        // on older Android versions, this stuff didn't exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            headsetReceiver?.apply {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // hence the flag.
                if (registered) {
                    context.unregisterReceiver(this)
                    registered = false
                }
            }
            headsetReceiver = null

            loudnessEnhancer?.release()
            loudnessEnhancer = null
        }
    }

    fun getCurrentVolume(): Int {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            .let {
                // extraVolume counts only while the system stream sits at its maximum. Once the
                // system index drops, for example from hardware keys, the boost part is ignored.
                if (it >= maxVolume) it + extraVolume else it
            }
    }

    /**
     * E.g. a stream maximum of 15 gives 30.
     */
    fun getMaxVolume(): Int = if (isBoostSupported()) maxVolume * 2 else maxVolume

    /**
     * Boost is only available from KitKat on.
     */
    fun isBoostSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    @JvmStatic
    fun isAboveSafeVolume(volume: Int): Boolean {
        var aboveSafeVolume = false
        val audioManager = CommonEnv.getContext().getSystemService(Context.AUDIO_SERVICE) as
                AudioManager
        if (audioManager.isWiredHeadsetOn) {
            val index = CommonEnv.getContext().resources.let {
                it.getIdentifier("config_safe_media_volume_index", "integer", "android")
            }

            // The threshold is the platform's config_safe_media_volume_index when that resource
            // exists. Otherwise it is 60% of the stream maximum, e.g. 15 gives 9. The check runs
            // only with a wired headset and is false otherwise.
            val safeVolume = if (index != 0) {
                CommonEnv.getContext().resources.getInteger(index)
            } else {
                (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6f).toInt()
            }
            aboveSafeVolume = volume >= safeVolume
        }
        return aboveSafeVolume
    }

    @JvmStatic
    fun clampVolume(volume: Int): Int {
        return when {
            volume < 0 -> {
                0
            }
            volume > getMaxVolume() -> {
                getMaxVolume()
            }
            else -> volume
        }
    }

    @JvmStatic
    fun levelToVolume(level: Int): Int {
        // level is in thousandths of maxVolume. With a maximum of 15, level 1500 gives 22.5 before
        // roundToInt() turns it into an Int, which is then clamped.
        return clampVolume((level.toFloat() * maxVolume / 1000).roundToInt())
    }

    @JvmStatic
    fun volumeToLevel(volume: Int): Int {
        // This is the inverse with integer division: volume 22 at a maximum of 15 gives 1466. The
        // cap of 2000 equals twice the stream maximum.
        val level = volume * 1000 / maxVolume
        return if (level < 0) {
            0
        } else if (level > 2000) {
            2000
        } else level
    }

    @JvmStatic
    fun setVolume(volume: Int, from: String) {
        val newVolume = clampVolume(volume)
        // An unchanged volume returns before the receiver is registered or anything is reported.
        if (newVolume == getCurrentVolume()) return

        // The receiver is created on the first real change and lives until releaseAudioEffects().
        // Its callback drops extraVolume because a headset switch changes the system volume index.
        if (null == headsetReceiver) {
            // only use headset receiver and volume boost on KitKat and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            ) {
                // if we don't have a receiver set up yet, add it
                val ctx = CommonEnv.getContext()
                val hsr = HeadSetPlugReceiver(ctx) {
                    // Cancel any existing volume boost and re-apply the correct one for the
                    // new headset state; the volume indices shift (see volumeToLevel() and
                    // levelToVolume())
                    extraVolume = 0
                    applyLoudnessBoost()
                }
                headsetReceiver = hsr

                // now register it if it isn't already
                if (!hsr.registered) {
                    val c = hsr.context
                    val ii = IntentFilter(AudioManager.ACTION_HEADSET_PLUG)
                    ii.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                    c.registerReceiver(hsr, ii)
                    hsr.registered = true
                }
            }
        }

        try {
            // Above the stream maximum, the system volume is pinned at its maximum and the
            // remainder goes to extraVolume.
            if (newVolume > maxVolume) {
                PublishHostLocator.getHostBuilder("play_action").put("type", "video")
                    .put("from", from).put("act", "volume_up").setMode(5)
                // calculate the boost amount and set the correct volume index
                extraVolume = newVolume - maxVolume
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    maxVolume.toInt(),
                    if (isAboveSafeVolume(
                            volume
                        )
                    ) AudioManager.FLAG_SHOW_UI else 0
                )

                // apply the amp boost if supported
                if (isBoostSupported()) {
                    applyLoudnessBoost()
                }
            } else {
                // volume fits in without the boost and any amplification is disabled
                extraVolume = 0
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    newVolume,
                    if (isAboveSafeVolume(
                            volume
                        )
                    ) AudioManager.FLAG_SHOW_UI else 0
                )

                // remove any amp boost if it was present since we don't need it
                if (isBoostSupported()) {
                    // This is called even without boost, so an existing enhancer is turned down to
                    // gain 0.
                    applyLoudnessBoost()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun applyLoudnessBoost() {
        if (!boostEnabled) {
            return
        }

        val volume = getCurrentVolume()
        var mb = volumeToLevel(volume)

        // No enhancer is created for levels below 1000 (normal range). An existing one stays and
        // is set to gain 0 below.
        if (mb < 1000 && loudnessEnhancer == null) {
            return
        }

        if (null == loudnessEnhancer) {
            val sessionId = audioSessionId ?: return
            try {
                loudnessEnhancer = LoudnessEnhancer(sessionId)
                loudnessEnhancer!!.setEnabled(true)
            } catch (ex: Exception) {
                // at least we won't care anymore if there's no amp available
                boostEnabled = false
                c.logError(
                    "VolumeUtils",
                    ex.message,
                    ex
                )
                return
            }
        }

        // Reset the volume index to within the normal range
        mb -= 1000

        // setTargetGain takes millibels. With maxBoost 3000, level 1500 gives mb 500, then 500 *
        // 3000 / 1000 = 1500. Level 2000 gives 3000.
        if (mb < 0) {
            mb = 0
        } else if (mb >maxBoost) {
            mb = maxBoost
        } else {
            // proportionately amplify the mb
            mb *= maxBoost
            mb /= 1000
        }
        c.logInfo("VolumeUtils", "mb = $mb")
        val enhancer = loudnessEnhancer ?: return
        try {
            enhancer.setTargetGain(mb)
        } catch (ex: java.lang.Exception) {
            c.logError("VolumeUtils", ex.message, ex)
        }
    }
}
