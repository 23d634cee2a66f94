/*
 * Draws a row of passwordLength rounded boxes that show entered digits, either as text or as "*",
 * with a frame and a blinking line at cursorIndex and an all-boxes error border mode. Digits sit
 * in the public digits array, which is sized lazily. getPassword joins the non-empty slots, and
 * clear empties them and moves the cursor back to the first box. onMeasure derives the box side
 * from an exact width, onSizeChanged derives text and cursor sizes from that side, and a Timer
 * started on attach flips cursorVisible until the view is detached.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources
import java.util.Timer
import java.util.TimerTask

class PasswordView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Each slot is set to null and inputFinished is reset so the cursor can be drawn again;
     * postInvalidate lets this run off the UI thread.
     */
    fun clear() {
        cursorIndex = 0
        for (i in 0 until passwordLength) {
            digits[i] = null
        }
        inputFinished = false
        postInvalidate()
    }

    /**
     * Joins the non-empty slots in order and skips null or empty ones: slots "1", null, "3", null
     * give "13".
     */
    fun getPassword(): String {
        val builder = StringBuffer()
        for (digit in digits) {
            if (!TextUtils.isEmpty(digit)) {
                builder.append(digit)
            }
        }
        return builder.toString()
    }

    var inputCompleteCallback: (()->Unit)? = null
    var inputChangeCallback: (()->Unit)? = null

    /**
     * Box side in pixels: onMeasure overwrites it when the width is EXACTLY, and the box layout,
     * the measured height and onSizeChanged all read it.
     */
    var passwordSize = b.dpToPx(48)
    /**
     * Gap between neighbouring boxes; width math counts it passwordLength - 1 times.
     */
    var passwordPadding = 0
    var passwordLength = 4
    var borderWidth = 0

    @ColorInt
    var bgColor = 0
    @ColorInt
    var cursorColor = 0
    @ColorInt
    var borderColor = 0
    @ColorInt
    var errorBorderColor = 0
    /**
     * Setting this redraws the view; while it is true every box is framed in errorBorderColor and
     * the cursor line is hidden.
     */
    var errorState = false
        set(value) {
            field = value
            postInvalidate()
        }

    var cipherEnable = false
    var cursorEnabled = false
    var cursorIndex = 0
    /**
     * Flipped by the timer task on the timer's thread each period; onDraw draws the cursor line
     * while this is false.
     */
    var cursorVisible = false
    /**
     * Blink period in milliseconds for Timer.scheduleAtFixedRate; when read from attributes it
     * defaults to 500.
     */
    var cursorBlinkInterval = 0L
    /**
     * The array is sized from passwordLength on first use, which is after init reads the
     * attributes.
     */
    val digits by lazy { arrayOfNulls<String>(passwordLength) }
    /**
     * While true the cursor line is not drawn; clear sets it back to false.
     */
    var inputFinished = false

    var cursorWidth = 0
    var cursorHeight = 0
    var cipherTextSize = 0

    val paint = Paint()

    /**
     * A new Timer and TimerTask are made on every attach, because a cancelled Timer cannot
     * schedule again and a TimerTask can be scheduled only once.
     */
    lateinit var timer: Timer
    lateinit var cursorTask: TimerTask

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        timer = Timer()
        cursorTask = newCursorTask()
        // Timer.scheduleAtFixedRate needs a positive period, so the cursor only blinks when
        // cursorBlinkInterval is above zero by attach time.
        if (cursorBlinkInterval > 0) {
            timer.scheduleAtFixedRate(cursorTask, 0, cursorBlinkInterval)
        }
    }

    // Toggles the cursor on every tick to make it blink
    private fun newCursorTask(): TimerTask = object : TimerTask() {
        override fun run() {
            cursorVisible = !cursorVisible
            postInvalidate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the blink ticks so the timer thread does not keep invalidating a detached view.
        timer.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The frame is inset by half the border width, because a stroke is centred on its path;
        // this keeps the border inside the filled box.
        val padding = (borderWidth / 2)
        for (i in 0 until passwordLength) {
            // Box i starts at paddingLeft + i * (size + gap) and is size wide; with size 132, gap
            // 24 and paddingLeft 0, box 1 covers 156 to 288.
            val rect = RectF(
                    (paddingLeft + i * (passwordSize + passwordPadding)).toFloat(),
                    paddingTop.toFloat(),
                    (paddingLeft + (i + 1) * passwordSize + i * passwordPadding).toFloat(),
                    (paddingTop + passwordSize).toFloat()
            )
            val frameRect = RectF(
                    (paddingLeft + i * (passwordSize + passwordPadding) + padding).toFloat(),
                    (paddingTop + padding).toFloat(),
                    (paddingLeft + (i + 1) * passwordSize + i * passwordPadding - padding).toFloat(),
                    (paddingTop + passwordSize - padding).toFloat()
            )

            paint.color = bgColor
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(rect, b.dpToPx(8).toFloat(), b.dpToPx(8).toFloat(), paint)
            // All boxes get the error border, otherwise only the box at the cursor is framed
            if (errorState || i == cursorIndex) {
                paint.color = if (errorState) errorBorderColor else borderColor
                paint.strokeWidth = borderWidth.toFloat()
                paint.style = Paint.Style.STROKE
                canvas.drawRoundRect(frameRect, b.dpToPx(8).toFloat(), b.dpToPx(8).toFloat(), paint)
            }
        }

        paint.color = cursorColor
        paint.strokeWidth = cursorWidth.toFloat()
        paint.style = Paint.Style.FILL
        // The line is drawn vertically at the centre of box cursorIndex, cursorHeight tall and
        // centred in the box, but only in the off phase of cursorVisible.
        if (!cursorVisible && cursorEnabled && !inputFinished && !errorState) {
            canvas.drawLine(
                    (paddingLeft + passwordSize / 2 + cursorIndex * (passwordSize + passwordPadding)).toFloat(),
                    (paddingTop + (passwordSize - cursorHeight) / 2).toFloat(),
                    (paddingLeft + passwordSize / 2 + cursorIndex * (passwordSize + passwordPadding)).toFloat(),
                    (paddingTop + (passwordSize + cursorHeight) / 2).toFloat(),
                    paint
            )
        }

        paint.color = Color.GRAY
        paint.textSize = cipherTextSize.toFloat()
        paint.textAlign = Paint.Align.CENTER
        paint.style = Paint.Style.FILL
        val textBounds = Rect()
        // cHeight is the canvas clip height; the bounds of "*" give a baseline that centres the
        // glyph vertically, and digit text uses the same baseline.
        canvas.getClipBounds(textBounds)
        val cHeight = textBounds.height()
        paint.getTextBounds("*", 0, 1, textBounds)
        // With a clip height of 132 and "*" bounds 40 high with bottom 0, the baseline is 66 + 20
        // - 0 = 86.
        val textY = (cHeight / 2f) + (textBounds.height() / 2f) - textBounds.bottom
        for (i in digits.indices) {
            if (!TextUtils.isEmpty(digits[i])) {
                if (cipherEnable) {
                    canvas.drawText("*",
                            (paddingLeft + passwordSize / 2 + i * (passwordSize + passwordPadding)).toFloat(),
                            paddingTop + textY, paint)
                } else {
                    canvas.drawText(digits[i]!!, (paddingLeft + passwordSize / 2 + i * (passwordSize + passwordPadding)).toFloat(),
                            paddingTop + textY, paint)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // For an EXACTLY width the box side comes from that width: 600 wide with gap 24 and length
        // 4 gives (600 - 72) / 4 = 132. In other modes the width comes from the current
        // passwordSize, and the AT_MOST limit is not applied.
        val finalWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec).also { width ->
                passwordSize = (width - passwordPadding * (passwordLength - 1)) / passwordLength
            }
            MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST -> passwordSize * passwordLength + passwordPadding * (passwordLength - 1)
            else -> 0
        }
        // Height is always one box side and heightMeasureSpec is ignored, so each box is as tall
        // as it is wide.
        setMeasuredDimension(finalWidth, passwordSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Text size and cursor height are half the box side: a 132 px box gives 66 px text.
        cipherTextSize = passwordSize / 2
        cursorWidth = b.dpToPx(2)
        cursorHeight = passwordSize / 2
    }

    init {
        isFocusableInTouchMode = true
        paint.isAntiAlias = true
        // Gives cursorTask a value before attach; onAttachedToWindow replaces it.
        cursorTask = newCursorTask()

        // Without attrs the field defaults stay: length 4, blink interval 0 (no blinking), colours
        // and border width 0, cursor and cipher disabled.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordView)
            passwordLength = typedArray.getInteger(R.styleable.PasswordView_passwordLength, 4)
            cursorBlinkInterval = typedArray.getInteger(R.styleable.PasswordView_cursorBlinkInterval, 500).toLong()
            borderWidth = typedArray.getDimensionPixelSize(R.styleable.PasswordView_borderWidth, b.dpToPx(2))
            borderColor = typedArray.getColor(R.styleable.PasswordView_borderColor, Color.BLACK)
            errorBorderColor = typedArray.getColor(R.styleable.PasswordView_errorBorderColor, Color.RED)
            bgColor = typedArray.getColor(R.styleable.PasswordView_bgColor, SkinResources.getColor(context, R.color.colorBarBackground))
            cursorColor = typedArray.getColor(R.styleable.PasswordView_cursorColor, Color.GRAY)
            cursorEnabled = typedArray.getBoolean(R.styleable.PasswordView_cursorEnable, true)
            passwordPadding = typedArray.getDimensionPixelSize(R.styleable.PasswordView_passwordPadding, b.dpToPx(24))
            cipherEnable = typedArray.getBoolean(R.styleable.PasswordView_cipherEnable, true)
            // The TypedArray is recycled only after every attribute has been read from it.
            typedArray.recycle()
        }
    }
}
