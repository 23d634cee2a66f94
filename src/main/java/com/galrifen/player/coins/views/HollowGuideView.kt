/*
 * Full-screen mask that fills itself with `maskColor` and cuts a transparent rounded hole at
 * `highlightRect`. It consumes every touch and calls `onHollowClick` when a quick tap lands inside
 * the hole. The hole and the hit test both use `highlightRect`, so callers set the rect, the
 * corner radius and the colour, then invalidate.
 */
package com.galrifen.player.coins.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class HollowGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var highlightRect: RectF? = null
    var cornerRadius: Float = 0f
    var maskColor: Int = 0  // 透明色遮罩
    private val clearPaint: Paint
    private val location = IntArray(2)
    private var lastDownTime: Long = 0

    var onHollowClick: (() -> Unit)? = null

    init {
        // Software rendering gives the view its own bitmap, so the CLEAR paint erases mask pixels
        // to transparent and whatever lies behind shows through the hole.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        clearPaint = Paint().apply {
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let { drawCanvas ->
            val layerCount = drawCanvas.save()
            drawCanvas.drawColor(maskColor)
            highlightRect?.let { rect ->
                drawCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, clearPaint)
            }
            drawCanvas.restoreToCount(layerCount)
        }
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Records the view's position in the window after each layout. The vertical part is used
        // to convert raw touch coordinates.
        getLocationInWindow(location)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastDownTime = System.currentTimeMillis()
                }

                MotionEvent.ACTION_UP -> {
                    // A tap counts only if the finger lifts within 120 ms of going down, measured
                    // on the wall clock. Longer presses and drags are ignored.
                    val sameEvent = System.currentTimeMillis() - lastDownTime <= 120
                    if (sameEvent) {
                        val touchX = event.rawX
                        // For example, with the view's top at window y 100, a raw y of 350 becomes
                        // 250 before the rect test.
                        val touchY = event.rawY - location[1]
                        if (highlightRect != null && highlightRect?.contains(
                                touchX,
                                touchY
                            ) == true
                        ) {
                            onHollowClick?.invoke()
                        }
                    }
                }
            }
            // True for every non-null event, so touches never reach the views beneath, even inside
            // the hole.
            return true
        }
        return super.onTouchEvent(event)
    }
}
