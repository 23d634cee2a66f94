/*
 * Creates and enables the shared platform visualizer for one audio session while holding
 * AudioVisualizer's mutex. It does this only when no visualizer exists and RECORD_AUDIO is
 * granted; otherwise it does nothing. Any exception is passed to c.logError, and then
 * destroyVisualizer is called.
 */
package com.galrifen.au.player.ui

import android.Manifest
import android.content.pm.PackageManager
import android.media.audiofx.Visualizer
import androidx.core.content.ContextCompat
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import kotlinx.coroutines.sync.withLock

class InitVisualizerLambda(
    private val audioSessionId: Int,
    private val waveform: Boolean,
    private val fft: Boolean
) {

    suspend fun invoke() {
        AudioVisualizer.mutex.withLock {
            try {
                // Unlike configVisualizer, this leaves an existing visualizer untouched, so the
                // waveform and fft flags have no effect once one exists.
                if (AudioVisualizer.visualizer == null && ContextCompat.checkSelfPermission(AppGlobals.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    val visualizer = Visualizer(audioSessionId)
                    val capture = Visualizer.getCaptureSizeRange()[1]
                    // Three quarters of the maximum rate, as elsewhere: 20000 gives 15000.
                    val b: Int = Visualizer.getMaxCaptureRate() * 3 / 4
                    visualizer.captureSize = capture  //设置采样数据
                    visualizer.setDataCaptureListener(AudioVisualizer.captureListener, b, waveform, fft) //设置监听者
                    visualizer.scalingMode = Visualizer.SCALING_MODE_NORMALIZED //比例模式
                    //设置使能
                    visualizer.enabled = true
                    // The field is set only after enabling, so a failure in any earlier step
                    // leaves it null.
                    AudioVisualizer.visualizer = visualizer
                }
            } catch (e: Exception) {
                c.logError(AudioVisualizer.TAG, "initVisualizer error=$e", e)
                // This launches its own locked coroutine, which waits until this lock is released
                // instead of deadlocking.
                AudioVisualizer.destroyVisualizer()
            }
        }
    }
}
