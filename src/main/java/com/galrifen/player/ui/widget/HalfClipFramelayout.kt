/*
 * Clips everything the frame draws to a rectangle whose two bottom corners are rounded by the u2
 * dimension. On each draw the children are rendered into an offscreen bitmap, which is drawn into
 * a saved layer. A round-rect mask is then drawn over it with DST_IN, so only pixels inside the
 * shape remain. If a bitmap cannot be allocated, the view falls back to normal, unclipped drawing.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

import com.veltetor.videoplaymd.R

class HalfClipFramelayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Eight values as x/y pairs in the order top-left, top-right, bottom-right, bottom-left. Only
     * indices 4 to 7 are set, so the top corners stay square.
     */
    private val cornerRadii = FloatArray(8)
    private val cornerRadius: Float
    private val paint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * Rebuilt from the current width and height on every draw, and both must be above zero for
     * createBitmap.
     */
    private fun createMaskBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val path = Path()
        path.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadii,
            Path.Direction.CW
        )
        // Under DST_IN only the mask's alpha matters, and opaque gray keeps the covered pixels
        // fully opaque.
        paint.color = Color.GRAY
        canvas.drawPath(path, paint)
        return bitmap
    }

    init {
        val resources = resources
        cornerRadius = resources.getDimension(R.dimen.u2)
        for (i in 4..7) {
            cornerRadii[i] = cornerRadius
        }
        // Without this, a FrameLayout with no background can skip draw, and the clipping would
        // never run.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas?) {
        canvas ?: return
        try {
            val bitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
            super.draw(Canvas(bitmap))
            // The layer keeps DST_IN limited to this view's own pixels rather than what lies
            // beneath it.
            val layer =
                canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            // The mask is created before the xfermode is set, because it draws with the same
            // paint.
            val bitmap1 = createMaskBitmap()
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(bitmap1, 0f, 0f, paint)
            // Cleared so the next mask, drawn with this paint, is painted normally.
            paint.xfermode = null
            canvas.restoreToCount(layer)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            super.draw(canvas)
        }
    }
}
