/*
 * Keeps one shared set of audio effects (equalizer, bass boost, virtualizer and preset reverb) on
 * a single audio session and configures them from the "equalizer" SharedPreferences file. setup
 * creates or reuses each effect in turn, enables it according to the stored switch, applies stored
 * levels and reports each stage to the listener. setAudioSessionId and release tear the effects
 * down, and refreshTask later runs setup(true) to build them again. The needsRebuild flag links
 * these calls: release sets it so that a later call with an unchanged session id still triggers a
 * rebuild, and a setup that reaches its end clears it.
 */
package com.galrifen.pl.base.equalizer.mvp

import android.media.MediaPlayer
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.os.Build
import android.content.SharedPreferences
import android.text.TextUtils
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.applyCustomEqualizer
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.pl.base.equalizer.EqualizerStyleAdapter.StyleItem

class EqualizerPresenter : EqualizerPresenterApi {

    companion object {
        private val singleton by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EqualizerPresenter() }

        @JvmStatic
        fun getInstance(): EqualizerPresenter = singleton
    }

    var equalizer: Equalizer? = null
    var bassBoost: BassBoost? = null
    var presetReverb: PresetReverb? = null
    var virtualizer: Virtualizer? = null
    lateinit var currentStyleName: String
    var listener: EqualizerView? = null
    val prefs: SharedPreferences = c.getSharedPreferences(CommonEnv.getContext(), "equalizer", 0)
    var hidePresetReverb = false
    val styleList = ArrayList<StyleItem>()
    private var needsRebuild = false

    var onReverbIdChanged: ((Int) -> Unit)? = null

    /**
     * Passing true makes setup recreate every effect, even the ones that still exist.
     */
    var refreshTask = Runnable {
        setup(true)
    }

    /**
     * A throwaway MediaPlayer is created only to obtain a session id and is then released. That id
     * stays in use until setAudioSessionId supplies a nonzero one.
     */
    var audioSessionId = MediaPlayer().let { player -> player.audioSessionId.also { player.release() } }
        private set

    override fun setup(recreate: Boolean) {
        // When a listener is attached, the effects are still built while the switch is off. They
        // are only left disabled.
        if (!isSwitchOn() && listener == null) {
            return
        }
        if (equalizer == null) {
            c.logDebug("EqualizerPresenter", "newEqualizerInstance audioSessionId:$audioSessionId")
            createEqualizer()
        } else if (recreate) {
            c.logDebug("EqualizerPresenter", "reCreateEqualizerInstance audioSessionId:$audioSessionId")
            createEqualizer()
        }

        // If creation fails, createEqualizer logs the error and leaves the field null, so setup
        // stops here before bass, virtualizer or reverb are touched.
        if (equalizer == null) return

        try {
            c.logDebug("EqualizerPresenter", "isSwitchOn:" + isSwitchOn())
            equalizer?.enabled = isSwitchOn()
            currentStyleName = prefs.getString("style_name", "")!!
            var index = 0

            // The custom entry always sits at index 0, ahead of the device presets, so preset i
            // appears at index i+1. For example, a stored name that matches preset 2 gives index
            // 3.
            val none = StyleItem(CommonEnv.getContext().getString(R.string.video_custom))
            if (currentStyleName == none.styleName) {
                none.selected = true
                equalizer?.applyCustomEqualizer(CommonEnv.getContext())

            }
            styleList.clear()
            styleList.add(none)

            // A stored name that matches no preset, and is neither empty nor the custom name,
            // leaves every entry unselected and index at 0.
            equalizer!!.run {
                for (i in 0 until numberOfPresets) {
                    val styleName = getPresetName(i.toShort())
                    val styleItem = StyleItem(styleName)
                    styleList.add(styleItem)
                    if (styleName == currentStyleName) {
                        styleItem.selected = true
                        usePreset(i.toShort())
                        index = i + 1
                    }
                }
            }

            // An empty stored name means nothing was chosen yet, so the first device preset is
            // selected (styleList[1] is preset 0) and index is 1.
            if (TextUtils.isEmpty(currentStyleName) && styleList.size > 1) {
                styleList[1].selected = true
                index = 1
                equalizer!!.usePreset(0)
            }

            listener?.onEqualizerSetup(styleList, index)
        } catch (e: Exception) {
            c.logError("EqualizerPresenter", e.message, e)
            return
        }

        if (bassBoost == null || recreate) {
            createBassBoost()
        }

        bassBoost?.let { bass ->
            try {
                bass.enabled = isSwitchOn()
            } catch (e: Exception) {
                // If enabling the bass boost fails, no strength is applied and onBassSetUp is
                // skipped, but setup goes on to the virtualizer.
                return@let
            }
            // The stored int is narrowed with toShort before it is passed as the strength.
            val bbslider = prefs.getInt("bbslider", 0)
            bass.setStrength(bbslider.toShort())
            listener?.onBassSetUp()
        }

        if (virtualizer == null || recreate) {
            createVirtualizer()
        }

        virtualizer?.let { vir ->
            try {
                vir.enabled = isSwitchOn()
                // queried inside the try so a failing effect skips this block
                vir.strengthSupported
            } catch (e: Exception) {
                return@let
            }
            vir.run {
                // When strength is unsupported, no stored level is applied and the listener is not
                // notified.
                if (strengthSupported) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        forceVirtualizationMode(Virtualizer.VIRTUALIZATION_MODE_TRANSAURAL)
                    }
                    val virslider = prefs.getInt("virslider", 0)
                    setStrength(virslider.toShort())
                    listener?.onVirtualizerSetUp()
                }
            }
        }

        if (hidePresetReverb) {
            listener?.onHidePresetReverb()
        } else {
            val selectedReverb = prefs.getInt("selected_reverb", 0)

            if (presetReverb == null || recreate) {
                createPresetReverb()
            }

            presetReverb?.let { reverb ->
                try {
                    reverb.enabled = isSwitchOn()
                    reverb.preset = selectedReverb.toShort()
                } catch (e: Exception) {
                    needsRebuild = false
                    return
                }
                // The reverb's effect id is reported after each successful configuration.
                onReverbIdChanged?.invoke(reverb.id)
                listener?.onPresetReverbSetUp(selectedReverb)
            }
        }

        needsRebuild = false;
    }

    fun isSwitchOn(): Boolean {
        return prefs.getBoolean("switch", false)
    }

    private fun createEqualizer() {
        equalizer = try {
            Equalizer(0, audioSessionId)
        } catch (e: Exception) {
            c.logError("EqualizerPresenter", e.message, e)
            null
        }
    }

    private fun createBassBoost() {
        bassBoost = try {
            BassBoost(0, audioSessionId)
        } catch (e: Exception) {
            c.logError("EqualizerPresenter", e.message, e)
            null
        }
    }

    private fun createVirtualizer() {
        virtualizer = try {
            Virtualizer(0, audioSessionId)
        } catch (e: Exception) {
            c.logError("EqualizerPresenter", e.message, e)
            null
        }
    }

    private fun createPresetReverb() {
        presetReverb = try {
            PresetReverb(0, audioSessionId)
        } catch (e: Exception) {
            c.logError("EqualizerPresenter", e.message, e)
            null
        }
    }

    /**
     * The four effects are nulled after release, so the next setup must create fresh ones.
     * needsRebuild records that a rebuild is owed.
     */
    fun release() {
        equalizer?.release()
        presetReverb?.release()
        bassBoost?.release()
        virtualizer?.release()
        equalizer = null
        presetReverb = null
        bassBoost = null
        virtualizer = null
        needsRebuild = true
    }

    fun setAudioSessionId(sessionId: Int) {
        // An id of zero is ignored and the current session is kept.
        if (sessionId == 0) {
            return
        }
        val changed = sessionId != audioSessionId
        audioSessionId = sessionId
        // Removing the callback before posting means repeated calls within the delay collapse into
        // a single setup(true), which runs 1000 ms after the last call.
        if (changed || needsRebuild) {
            release()
            TaskExecutor.removeCallbacks(refreshTask)
            TaskExecutor.postDelayed(2, refreshTask, 1000L)
        }
    }
}
