/*
 * Draws a looping tap hint: a palm image slides in, presses by shrinking, sends out three fading
 * rings at an anchor point, releases and slides back. One infinite animator drives everything. Its
 * update listener works out the shrink `insetOffset`, the palm position in `palmBounds`, and the
 * ring radius and colour, then invalidates the view. `onDraw` only paints these fields, rotated by
 * `degree` and by a further 90 degrees when mirrored in right-to-left layouts. Attach, detach and
 * visibility callbacks start and stop the loop.
 */
package com.galrifen.player.coins.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.veltetor.videoplaymd.R
import kotlin.math.max

class FingerGuideView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var offsetX: Int = resources.getDimensionPixelSize(R.dimen.u3)
    private var offsetY: Int = resources.getDimensionPixelSize(R.dimen.u3)
    private var basePadding: Float = resources.getDimensionPixelSize(R.dimen.o3).toFloat()
    private var ringColorBase: Int = Color.parseColor("#00FFFFFF")
    private val paint: Paint = Paint()
    /**
     * Falls back to a built-in drawable when the attribute gives none.
     */
    private val palmDrawable: Drawable
    private val palmBounds: Rect
    private var allowMirror: Boolean = false
    private var ringRadius: Float = 0f
    private var insetOffset = 0
    private var ringArgb: Int = 0
    private var degree: Float = 0f
    private var animator: ValueAnimator? = null
    private var mirrored: Boolean = false
    /**
     * Fixed size of the view, which `onMeasure` reports whatever the parent asks. It equals the
     * palm's bottom-right at full slide. For example, a 60 px wide image with `offsetX` 20 and
     * `basePadding` 10 gives a width of 90.
     */
    val viewWidth: Int
    val viewHeight: Int

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            intArrayOf(
                R.attr.dz, R.attr.e1, R.attr.hj, R.attr.k6, R.attr.sf, R.attr.sg, R.attr.xp
            ),
            defStyleAttr,
            0
        )
        // Each index is a position in the attribute array above. For example, 4 reads `R.attr.sf`.
        offsetX = a.getDimensionPixelSize(4, offsetX)
        offsetY = a.getDimensionPixelSize(5, offsetY)
        basePadding = a.getDimension(1, basePadding)
        // Mirroring is enabled unless the attribute turns it off.
        allowMirror = a.getBoolean(6, true)
        ringColorBase = a.getColor(0, ringColorBase)
        degree = a.getFloat(2, degree)
        palmDrawable = a.getDrawable(3) ?: ContextCompat.getDrawable(context, R.drawable.sh)!!
        a.recycle()
        palmBounds = Rect(0, 0, palmDrawable.intrinsicWidth, palmDrawable.intrinsicHeight)
        palmBounds.offset(
            (offsetX + basePadding).toInt(), (offsetY + basePadding).toInt()
        )
        viewWidth = palmBounds.right
        viewHeight = palmBounds.bottom
    }


    fun startAnimation() {
        // Called first so that restarting from several callbacks leaves only one animator updating
        // the fields.
        stopAnimation()
        // The value runs from 0 to 4000 in each 4-second cycle. All phase boundaries below are in
        // these units.
        animator = ValueAnimator.ofInt(0, 4000).apply {
            duration = 4000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { animation ->
                val animatedProgress = animation.animatedValue as Int
                // 控制手指按压缩放循环
                val alpha: Float = if (animatedProgress > 2000) {
                    val fadeOutStartTime = 2750
                    val fadeOutEndTime = 3100
                    val fadeOutTime =
                        max(fadeOutStartTime, animatedProgress).coerceAtMost(fadeOutEndTime)
                    1f - (fadeOutTime - fadeOutStartTime) / (fadeOutEndTime - fadeOutStartTime).toFloat()
                } else {
                    val fadeInStartTime = 900
                    val fadeInEndTime = 1250
                    val fadeInTime =
                        max(fadeInStartTime, animatedProgress).coerceAtMost(fadeInEndTime)
                    (fadeInTime - fadeInStartTime) / (fadeInEndTime - fadeInStartTime).toFloat()
                }
                // The integer division comes first, so a 60 px wide palm shrinks by at most 6 px
                // per side. Because `offsetTo` subtracts the inset and `onDraw` adds it back, the
                // palm's top-left stays in place and the image shrinks toward it.
                insetOffset = (palmBounds.width() / 10 * alpha).toInt()
                // 控制手指平滑平移
                val progress: Float = if (animatedProgress > 2000) {
                    val moveStartTime = 3100
                    val moveEndTime = 4000
                    val moveTime =
                        max(moveStartTime, animatedProgress).coerceAtMost(moveEndTime)
                    (moveTime - moveStartTime) / (moveEndTime - moveStartTime).toFloat()
                } else {
                    val moveEndTime = 900
                    val moveTime =
                        moveEndTime.coerceAtMost(animatedProgress)
                    1f - moveTime / moveEndTime.toFloat()
                }
                // 直线 Offset
                palmBounds.offsetTo(
                    (offsetX * progress + basePadding - insetOffset).toInt(),
                    (offsetY * progress + basePadding - insetOffset).toInt()
                )
                // 控制波纹动画循环
                val ringAnimTime =
                    1250.coerceAtLeast(animatedProgress).coerceAtMost(2750)
                val ringProgress: Float = (ringAnimTime - 1250) % 500 / 500f
                ringRadius = basePadding * ringProgress
                // The fading alpha is shifted into the top byte and ORed with `ringColorBase`.
                ringArgb = ((1f - ringProgress) * 255).toInt() shl 24 or ringColorBase
                invalidate()
            }
            start()
        }
    }


    fun stopAnimation() {
        // Cancels only a running animator. The reference is kept, and `startAnimation` replaces
        // it.
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    fun setDegree(degree: Float) {
        this.degree = degree
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val saveCount = canvas.save()
        // Rotation is about the view's centre, with 90 degrees added when `mirrored` was set
        // during layout.
        canvas.rotate(
            if (mirrored) 90 + degree else degree,
            width / 2f, height / 2f
        )
        paint.color = ringArgb
        // The rings are centred on the point where the palm's top-left rests during the press.
        canvas.drawCircle((basePadding), (basePadding), ringRadius, paint)
        palmDrawable.setBounds(
            palmBounds.left + insetOffset,
            palmBounds.top + insetOffset,
            palmBounds.right - insetOffset,
            palmBounds.bottom - insetOffset
        )
        palmDrawable.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Recomputed on every layout, so a change in layout direction takes effect at the next
        // layout.
        mirrored = allowMirror && layoutDirection == LAYOUT_DIRECTION_RTL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(viewWidth, viewHeight)
    }

    /**
     * Only the view's own visibility counts here, not changes on its ancestors.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (changedView == this) {
            if (visibility == VISIBLE) {
                startAnimation()
            } else {
                stopAnimation()
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }
}
