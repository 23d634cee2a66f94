/*
 * Holds one shared platform Visualizer and the listener that receives its waveform and FFT
 * captures, plus a CustomVisualizer whose FFT output reaches the same listener. configVisualizer
 * and InitVisualizerLambda create or set up the visualizer, and destroyVisualizer releases it. All
 * three touch the visualizer field only while holding mutex, so creation and release never
 * interleave.
 */
package com.galrifen.au.player.ui

import android.media.audiofx.Visualizer
import android.os.Build
import android.util.Log
import com.google.effect.visualizer.CustomVisualizer
import com.galrifen.pl.audio.AudioHolder
import com.galrifen.pl.publish.MediaPlayerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AudioVisualizer {

    val TAG = AudioHolder::class.java.simpleName

    interface VisualizerDataListener {
        fun onFftData(data: ByteArray)

        fun onWaveformData(data: ByteArray)
    }

    var listener: VisualizerDataListener? = null
    var mediaPlayer: MediaPlayerManager? = null
    var visualizer : Visualizer? = null
    val mutex = Mutex()
    /**
     * Platform captures reach listener only while a listener is set and mediaPlayer is non-null
     * and reports playing; otherwise each capture is dropped.
     */
    val captureListener = object : Visualizer.OnDataCaptureListener {
        override fun onWaveFormDataCapture(visualizer: Visualizer, waveform: ByteArray, samplingRate: Int) {
            // 通知外层控件进行频谱数据逻辑处理
            if (listener != null) {
                mediaPlayer?.let {
                    if (it.isPlaying() == true) {
                        listener!!.onWaveformData(waveform)
                    }
                }
            }
        }

        override fun onFftDataCapture(visualizer: Visualizer, fft: ByteArray, samplingRate: Int) {
            if (listener != null) {
                mediaPlayer?.let {
                    if (it.isPlaying() == true) {
                        listener!!.onFftData(fft)
                    }
                }
            }
        }
    }
    fun destroyVisualizer() {
        // From M on customVisualizer is released too; on every version the platform visualizer is
        // released on IO under mutex.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (customVisualizer != null) {
                customVisualizer?.releaseVisualizer()
                customVisualizer = null
            }
        }
        // Release runs in a GlobalScope IO coroutine, so this function returns before the
        // visualizer is actually released.
        GlobalScope.launch(Dispatchers.IO) {
            mutex.withLock {
                val visualizer = visualizer ?: return@launch
                // The field is cleared before release, so a later setup builds a new instance
                // instead of reusing a released one.
                AudioVisualizer.visualizer = null
                // Multiplying before dividing keeps the rate from truncating to zero: a maximum of
                // 20000 gives 15000.
                val b = Visualizer.getMaxCaptureRate() * 3 / 4
                visualizer.enabled = false
                visualizer.setDataCaptureListener(null, b, false, false)
                visualizer.release()
            }
        }
    }

    /** Attaches the platform visualizer to the session and forwards its captures. */
    suspend fun configVisualizer(audioSessionId: Int, waveform: Boolean, fft: Boolean) {
        mutex.withLock {
            // An existing visualizer is reused, so audioSessionId matters only when none exists
            // yet.
            val v = visualizer ?: Visualizer(audioSessionId).also { visualizer = it }
            // The platform accepts a new capture size only while disabled, so it is disabled first
            // and enabled last; index 1 of the range is the largest size.
            v.enabled = false
            v.captureSize = Visualizer.getCaptureSizeRange()[1]
            v.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() * 3 / 4, waveform, fft)
            v.enabled = true
        }
    }

    /**
     * Forwards CustomVisualizer FFT data to listener without the playing check that
     * captureListener applies.
     */
    private object FftDataForwarder : CustomVisualizer.b {
        override fun onFftData(bArr: ByteArray) {
            Log.e(TAG, "onFftData -> fft[0]=" + bArr[0] + "--FFT[1]=" + bArr[1] + "--fft[2]=" + bArr[2] + "--fft[3]=" + bArr[3])
            listener?.onFftData(bArr)
        }
    }

    val customListener: CustomVisualizer.b = FftDataForwarder
    var customVisualizer: CustomVisualizer? = null

}
