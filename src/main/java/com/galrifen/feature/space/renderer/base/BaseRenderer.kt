/*
 * Base class for Canvas renderers. The host assigns time (frame delta) and screen (surface size),
 * drives the surface lifecycle callbacks and calls draw once per frame.
 */
package com.galrifen.feature.space.renderer.base

import android.graphics.Canvas

abstract class BaseRenderer {
    /**
     * Being lateinit, reading time or screen before assignment throws.
     */
    private lateinit var mTime: RenderAlpha
    private lateinit var mScreen: RenderSize

    var time: RenderAlpha
        get() = mTime
        set(value) {
            mTime = value
        }
    var screen: RenderSize
        get() = mScreen
        set(value) {
            mScreen = value
        }

    abstract fun draw(canvas: Canvas)
    abstract fun onSurfaceCreated(width: Int, height: Int)
    abstract fun onSurfaceChanged(format: Int, width: Int, height: Int)
    abstract fun onSurfaceDestroyed()
}
