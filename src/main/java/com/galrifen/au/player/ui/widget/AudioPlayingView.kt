/*
 * Draws an animated level meter made of pointerNum columns, each a stack of points whose count
 * follows the column's height. onSizeChanged rebuilds the columns and their looping
 * ValueAnimators; each animator writes |sin(value + index)| times the content height into its
 * Pointer and asks for a redraw. start2 and stop flip the started flag and run or cancel the
 * animators. The flag survives a size change and a detach, so the animation resumes after
 * onSizeChanged or after reattachment.
 */
package com.galrifen.au.player.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinCompatResources
import com.galrifen.skin.widget.SkinCompatSupportable
import java.util.Random

class AudioPlayingView(context: Context, attr: AttributeSet?, style: Int) :
    View(context, attr, style), SkinCompatSupportable {

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    /**
     * Set on detach to whether the view was running, and consumed by the next attach.
     */
    private var restartOnAttach: Boolean = false

    /**
     * height is in pixels and is rewritten on every animator frame. anim is set in onSizeChanged
     * before the Pointer is added to pointers.
     */
    inner class Pointer (var height: Float) {
        lateinit var anim: ValueAnimator
    }
    var pointerColor = Color.RED
        set(value) {
            field = value
            paint.color = value
        }
    var pointerNum = 0
    private val pointers = mutableListOf<Pointer>()
    private var bottomY = 0f
    var pointerWidth = 0f
        set(value) {
            field = value
            paint.strokeWidth = value
        }

    var pointerVerticalPadding = 0f

    private var cursorX = 0f
    private var spacing = 0f

    /**
     * Declared before init, so the pointerColor and pointerWidth setters called there can already
     * update it.
     */
    private val paint = Paint()
    private var started = false

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        paint.strokeWidth = pointerWidth
        paint.color = pointerColor
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        val ta = context.obtainStyledAttributes(attr, R.styleable.AudioPlayingView)
        val colorStateList = SkinCompatResources.getColorStateList(context, R.color.audio_player_colorAccent)
        // Attribute defaults are the skin accent colour, 4 pointers and a width value of 2.
        pointerColor = ta.getColor(R.styleable.AudioPlayingView_pointerColor, colorStateList.defaultColor)
        pointerNum = ta.getInt(R.styleable.AudioPlayingView_pointerNum, 4)
        pointerWidth = b.dpToPx(context, ta.getFloat(R.styleable.AudioPlayingView_pointerWidth, 2f)).toFloat()
        ta.recycle()
        pointerVerticalPadding = b.dpToPx(context, 1f).toFloat()
    }

    /**
     * If no pointers exist yet, only the flag is set, and onSizeChanged starts the animators once
     * it has built them.
     */
    fun start2(){
        if (this.started)
            return

        this.started = true

        if (pointers.size>0){
            pointers.forEach {
                if (!it.anim.isRunning)
                    it.anim.start()
            }
        }
    }

    override fun applySkin() {
        val colorStateList = SkinCompatResources.getColorStateList(context, R.color.audio_player_colorAccent)
        pointerColor = colorStateList.defaultColor
        postInvalidate()
    }

    fun stop() {
        if (!started)
            return
        this.started = false

        if (pointers.size < 1)
            return

        // All animators are started and cancelled together, so the first one stands for the rest.
        if (pointers[0].anim.isRunning)
            pointers.forEach {
                it.anim.cancel()
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (restartOnAttach){
            start2()
            restartOnAttach = false
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // started is saved before stop() clears it, so reattaching restarts only a view that was
        // running.
        restartOnAttach = started
        stop()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // One unit is a point plus its gap. For example, width 6 and padding 3 give 9 px units: a
        // 40 px column draws 4 points (40 / 9 = 4.4), and any height under 9 still draws 1.
        val totalPointerVerticalUnitHeight = pointerWidth + pointerVerticalPadding
        cursorX = 0f + paddingLeft + spacing
        pointers.forEachIndexed { index, pointer ->
            var pointerHeight = pointer.height
            var verticalUnitCount = (pointerHeight / totalPointerVerticalUnitHeight).toInt()
            if (verticalUnitCount == 0) {
                verticalUnitCount = 1
            }
            for (i in 0 until verticalUnitCount) {
                // Points stack upward from bottomY, each offset by half the stroke so the lowest
                // one sits on the bottom padding line.
                canvas.drawPoint(cursorX, bottomY - i * totalPointerVerticalUnitHeight - pointerWidth / 2, paint)
            }
            cursorX += pointerWidth + spacing

        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        bottomY = (h - paddingBottom).toFloat()

        val random = Random()
        val maxFactor = pointerNum
        // Old animators are cancelled before they are dropped, since nothing else would stop them.
        pointers.forEach { it.anim.cancel() }
        pointers.clear()
        repeat(pointerNum) { index ->
            val pointer = Pointer(((random.nextInt(10) + 1) * 0.1 * (h - paddingBottom - paddingTop)).toFloat())
            val startFactor = 0f

            val endFactor = maxFactor - 1f

            // Linear, looping every 800 ms through 0..pointerNum-1 radians, or one less from 5
            // pointers on. For example, 4 pointers sweep 0 to 3, and the index adds a phase shift
            // to each column.
            pointer.anim = ValueAnimator.ofFloat(startFactor, if (pointerNum >= 5) endFactor - 1 else endFactor).apply {
                interpolator = null
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                duration = 800
                addUpdateListener {
                    val sin = kotlin.math.sin(it.animatedValue as Float + index)
                    val positivePartWaveHeight = Math.abs(sin)
                    pointer.height = positivePartWaveHeight * (bottomY - paddingTop)
                    postInvalidate()
                }

            }
            pointers.add(pointer)
        }
        // Spacing comes before every column. With w 100, no padding and 4 columns of width 6,
        // spacing is (100 - 24) / 4 = 19, so the columns sit at 19, 44, 69 and 94.
        spacing = (w - paddingLeft - paddingRight - pointerWidth * pointerNum) / pointerNum

        // Starts the new animators if started was set before this size change.
        if (started) {
            pointers.forEach {
                if (!it.anim.isRunning)
                    it.anim.start()
            }
        }
    }
}
