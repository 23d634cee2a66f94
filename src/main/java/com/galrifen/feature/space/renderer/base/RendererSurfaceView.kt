/*
 * Hosts a BaseRenderer on a SurfaceView and runs its frames on a dedicated thread. Setting
 * renderer registers this view as the holder callback and gives the renderer its frame-delta and
 * size providers. surfaceCreated starts the loop, and surfaceDestroyed stops and joins it before
 * notifying the renderer. Each pass measures seconds since the last frame, clears the canvas,
 * calls draw, can overlay an FPS line, posts the canvas and sleeps so frames take at least 14 ms.
 * stopped is volatile because the surface callbacks write it while the loop thread reads it.
 */
package com.galrifen.feature.space.renderer.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

class RendererSurfaceView : SurfaceView, SurfaceHolder.Callback {
    private var holder: SurfaceHolder? = null
    private var fps: Int = 0
    private var frameCount: Int = 0
    private var lastFrameTime: Long = 0
    private var lastFpsTime: Long = 0
    private var delayTime: Long = 0
    /**
     * Minimum milliseconds per frame; the loop sleeps for whatever remains after drawing.
     */
    private val frameDelay = 14 // 显示设备刷新间隔(最小值)
    private var deltaTime: Float = 0f
    var showDebugFps = false
    private var clearPaint = Paint()
    private val textPaint = Paint().apply {
        this.color = Color.WHITE
        this.textSize = 40f
    }

    /**
     * Gives the renderer the latest deltaTime, in seconds, as its alpha.
     */
    private val frameTime = object : RenderAlpha {
        override fun getAlpha(): Float = deltaTime
    }
    /**
     * getWidth returns the view height and getHeight the view width, so a renderer reads the
     * horizontal extent from screen.height.
     */
    private val screen = object : RenderSize {
        override fun getWidth(): Int = this@RendererSurfaceView.height

        override fun getHeight(): Int = this@RendererSurfaceView.width
    }

    /**
     * 必须显性赋值-> var xxx =
     */
    var renderer: BaseRenderer? = null
        set(value) {
            // The callback is removed from the previous holder before being added again, so
            // assigning the renderer more than once does not register duplicate callbacks.
            field = value
            holder?.removeCallback(this@RendererSurfaceView)
            holder = getHolder()
            holder!!.addCallback(this@RendererSurfaceView)
            holder!!.setFormat(PixelFormat.TRANSLUCENT)
            value?.time = frameTime
            value?.screen = screen
        }

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    constructor(context: Context, set: AttributeSet, int: Int) : super(context, set, int) {
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private var renderThread: Thread? = null

    @Volatile
    private var stopped = false

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        renderer?.onSurfaceChanged(format, width, height)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        renderer?.onSurfaceCreated(width, height)

        // stopped is reset before the thread starts so that a recreated surface does not make the
        // new loop exit at once.
        stopped = false
        renderThread = Thread(renderLoop).apply { start() }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopped = true
        try {
            // join waits for the loop to finish its current frame, so onSurfaceDestroyed runs
            // after the last draw.
            renderThread?.join()
            renderer?.onSurfaceDestroyed()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private val renderLoop = object : Runnable {
        override fun run() {
            lastFrameTime = System.currentTimeMillis()
            while (!stopped) {
                val startTime = System.currentTimeMillis()
                val frameStart = System.currentTimeMillis()

                // A 16 ms gap gives deltaTime 0.016.
                deltaTime = (frameStart - lastFrameTime) / 1000f
                lastFrameTime = frameStart

                var canvas: Canvas? = null
                try {
                    if (showDebugFps) {
                        // Once per second, fps takes the frame count, and delayTime records how
                        // far past 1000 ms the check ran.
                        if (frameStart - lastFpsTime >= 1000) {
                            fps = frameCount
                            delayTime = (frameStart - lastFpsTime) - 1000
                            lastFpsTime = frameStart
                            frameCount = 0
                        }
                    }

                    // lockCanvas may return null, and then this frame draws nothing.
                    canvas = holder!!.lockCanvas()
                    if (canvas != null) {
                        // The CLEAR xfermode wipes the previous frame to transparent before the
                        // renderer draws.
                        canvas.drawPaint(clearPaint)
                        renderer!!.draw(canvas)

                        if (showDebugFps) {
                            frameCount++
                            val dbgDeltaTime = (deltaTime * 1000).toInt()
                            canvas.drawText("fps = ${fps}  DelayTime = $delayTime ms deltaTime = $dbgDeltaTime ms", 20f, 100f, textPaint)
                        }
                    }
                } finally {
                    // Posting in finally returns the locked canvas even if draw throws.
                    if (canvas != null) {
                        holder!!.unlockCanvasAndPost(canvas)
                    }
                }

                val endTime = System.currentTimeMillis()
                val spendTime = endTime - startTime
                try {
                    // If a frame took 5 ms, the loop sleeps 9 ms; frames of 14 ms or longer are
                    // not delayed.
                    if (frameDelay - spendTime > 0) {
                        Thread.sleep(frameDelay - spendTime)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
