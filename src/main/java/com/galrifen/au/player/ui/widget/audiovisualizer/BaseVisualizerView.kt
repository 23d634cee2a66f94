/*
 * Attaches an Android Visualizer to an audio session and feeds its captures through a throttled
 * pipeline shared by the spectrum views. Each accepted capture copies mData into mOldData and then
 * calls the subclass's processFft, smoothNewData and animateToNewData in that order. Subclasses
 * fill mNewData and animate mData toward it. Captures are ignored until onMeasure has set mDataNum
 * through computeDataNum.
 */
package com.galrifen.au.player.ui.widget.audiovisualizer

import android.content.Context
import android.media.audiofx.Visualizer
import android.util.AttributeSet
import android.view.View
import java.util.Arrays

abstract class BaseVisualizerView(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {
    var mNewData: FloatArray? = null
    var mData: FloatArray? = null
    var mOldData: FloatArray? = null
    var mDataNum = 0
    var mPoints: FloatArray? = null
    private var lastUpdateTime: Long = 0

    /**
     * 映射到当前View的数据长度
     */
    abstract fun computeDataNum(width: Int, height: Int): Int

    /**
     * 对转换后的数据进行平滑，计算时使用
     * 计算结果保持在[mNewData]中
     */
    abstract fun smoothNewData()

    /**
     * 将 FFT 数据转换成[mNewData]
     */
    abstract fun processFft(fft: ByteArray)

    var visualizer: Visualizer? = null

    fun onCapture(fft: ByteArray) {
        val currentTimeMillis = System.currentTimeMillis()
        // Accepts at most one capture per updateInterval ms, and none before measuring, while
        // mDataNum is still 0.
        if (currentTimeMillis - lastUpdateTime >= updateInterval && mDataNum != 0) {
            lastUpdateTime = currentTimeMillis
            if (mData != null) {
                // A copy rather than an alias, because the animator's evaluator overwrites the
                // buffer that mData points to in place.
                mOldData = Arrays.copyOf(mData, mData!!.size)
            }
            processFft(fft)
            smoothNewData()
            animateToNewData()
        }
    }

    /**
     * 填冲过程，通过动画使得变化更加平滑
     */
    abstract fun animateToNewData()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val defaultWidth = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 200f)
        val defaultHeight = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 100f)

        // 仅在 AT_MOST 模式下使用默认尺寸
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight)
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, heightSize)
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, defaultHeight)
        }
        // Runs after setMeasuredDimension so subclasses compute from the final size.
        mDataNum = computeDataNum(measuredWidth, measuredHeight)
    }

    open fun setPlayer(audioSessionId: Int) {
        // Releases any previous Visualizer before binding to the new session.
        visualizer?.release()
        visualizer = Visualizer(audioSessionId)
        visualizer!!.apply {
            // Capture size and listener can only be changed while the Visualizer is disabled, so
            // enabling comes last.
            enabled = false
            captureSize = Visualizer.getCaptureSizeRange()[1]
            // Requests only waveform capture (flags true, false) at half the maximum rate, so
            // onCapture receives waveform bytes and the FFT callback stays empty.
            setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                override fun onWaveFormDataCapture(
                    visualizer: Visualizer,
                    bytes: ByteArray,
                    samplingRate: Int
                ) {
                    onCapture(bytes)
                }

                override fun onFftDataCapture(
                    visualizer: Visualizer,
                    bytes: ByteArray,
                    samplingRate: Int
                ) {

                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false)
            enabled = true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        visualizer?.release()
        visualizer = null
    }

    /**
     * Drives both the throttle in onCapture and the animation duration in subclasses.
     */
    var updateInterval = 100L
    /**
     * Extra entries subclasses compute beyond mDataNum.
     */
    var mFilterSize = 6
}
