package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Full-screen guide that dims everything except the sites list area. A tap removes it and runs
 * the remove callback.
 */
class SiteGuideView(context: Context) : View(context) {
    private val sitesRect = Rect()
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private var removeCallback: (() -> Unit)? = null

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isFocusable = true
        isClickable = true
    }

    fun setRemoveCallback(callback: () -> Unit) {
        removeCallback = callback
    }

    fun setSitesRect(rect: Rect) {
        sitesRect.set(rect)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.argb(0x99, 0, 0, 0))
        canvas.drawRect(sitesRect, clearPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            (parent as? ViewGroup)?.removeView(this)
            removeCallback?.invoke()
        }
        return true
    }
}
