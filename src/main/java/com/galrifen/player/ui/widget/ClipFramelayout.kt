/*
 * FrameLayout that clips its whole drawing, children included, to a rounded rectangle. draw
 * renders into an offscreen bitmap, then composites a rounded mask over it with DST_IN, keeping
 * only the pixels inside the mask. If it runs out of memory, it draws unclipped instead.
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

class ClipFramelayout : FrameLayout {
    private var paint: Paint = Paint()
    /**
     * Eight values, an x and a y radius for each corner, all set to the same cornerRadius.
     */
    private val cornerRadii = FloatArray(8)
    private var cornerRadius = 0f

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        cornerRadius = resources.getDimension(R.dimen.u2)

        attrs?.let {
            // The styled attribute overrides the R.dimen.u2 default; index 0 is the only attribute
            // requested.
            context.obtainStyledAttributes(attrs, intArrayOf(R.attr.ut), defStyleAttr, 0).run {
                cornerRadius = getDimension(0, cornerRadius)
            }
        }

        for (i in cornerRadii.indices) {
            cornerRadii[i] = cornerRadius
        }
        // Needed so that draw runs, and the clip applies, even when there is no background.
        setWillNotDraw(false)
    }

    private fun createMaskBitmap(): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        val path = Path()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadii, Path.Direction.CW)
        // Only the mask's alpha matters under DST_IN, so any opaque colour clips the same way.
        paint.color = Color.GRAY
        canvas.drawPath(path, paint)
        return mask
    }

    override fun draw(canvas: Canvas?) {
        canvas ?: return

        try {
            val resultBitmap = Bitmap.createBitmap(
                canvas.width,
                canvas.height,
                Bitmap.Config.ARGB_8888
            )
            super.draw(Canvas(resultBitmap))
            val saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            val mask = createMaskBitmap()
            canvas.drawBitmap(resultBitmap, 0f, 0f, paint)
            // DST_IN keeps the already drawn pixels where the mask is opaque and drops the corners
            // outside the path.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(mask, 0f, 0f, paint)
            // Cleared so the shared paint draws normally on the next frame.
            paint.xfermode = null
            canvas.restoreToCount(saveCount)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            super.draw(canvas)
        }
    }
}
