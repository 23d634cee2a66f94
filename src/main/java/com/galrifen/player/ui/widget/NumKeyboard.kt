/*
 * Builds a numeric keypad as a vertical LinearLayout with four rows: digits 1 to 9 in three rows,
 * then an empty cell, 0 and an image delete key. Digit keys report their own text through
 * inputCallback by way of KeyClickListener, and the delete key calls deleteCallback. Both
 * callbacks are null until the host sets them, and while null a tap does nothing. Every cell comes
 * from createKey, which gives each one an equal share of its row's width and the same ripple
 * background. onMeasure fixes the pad's height whatever the parent offers.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.skin.content.res.SkinResources

class NumKeyboard(context: Context, set: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, set, defStyleAttr) {
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    /**
     * Receives the text of a tapped digit key; the property is read on each tap, so it can be set
     * or replaced after construction.
     */
    var inputCallback: ((text: String) -> Unit)? = null
    /**
     * Called with no argument when the delete key is tapped; the keyboard keeps no entered text of
     * its own.
     */
    var deleteCallback: (() -> Unit)? = null

    init {
        orientation = VERTICAL

        val line1 = LinearLayout(context).apply {
            // Each row asks for b.dpToPx(80) of height, while onMeasure fixes the whole pad at
            // b.dpToPx(320).
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, b.dpToPx(80))
            addView(createKey("1"))
            addView(createKey("2"))
            addView(createKey("3"))
        }

        val line2 = LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, b.dpToPx(80))
            addView(createKey("4"))
            addView(createKey("5"))
            addView(createKey("6"))
        }

        val line3 = LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, b.dpToPx(80))
            addView(createKey("7"))
            addView(createKey("8"))
            addView(createKey("9"))
        }

        val line4 = LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, b.dpToPx(80))
            // A null key becomes a plain View with no click listener, a blank cell that keeps 0 in
            // the middle column.
            addView(createKey(null))
            addView(createKey("0"))

            // An Int key becomes an image key, and its listener is attached here because createKey
            // wires listeners only for String keys.
            val delete = createKey(R.drawable.a2j)
            delete.setOnClickListener {
                deleteCallback?.invoke()
            }
            addView(delete)
        }

        addView(line1)
        addView(line2)
        addView(line3)
        addView(line4)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always exactly b.dpToPx(320), whatever the parent offers, and the width spec passes
        // through unchanged.
        val height = MeasureSpec.makeMeasureSpec(b.dpToPx(320), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, height)
    }

    // An Int key is a drawable resource, a String key is a digit, anything else is an empty cell
    fun createKey(key: Any?): View {
        val view: View
        when (key) {
            is Int -> {
                view =
                    SkinColorFilterImageView(context).apply {
                        setImageResource(key)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
            }
            is String -> {
                view =
                    TextView(context).apply {
                        text = key
                        gravity = Gravity.CENTER
                        setTextColor(SkinResources.getColor(context, R.color.textColorPrimary))
                        textSize = 32f
                        // The listener keeps this TextView and reads its text at click time, so
                        // the value reported is whatever the key shows when tapped.
                        setOnClickListener(KeyClickListener(this, this@NumKeyboard, key))
                    }
            }
            else -> {
                view = View(context)
            }
        }

        view.apply {
            // Width 0 with weight 1f splits a row's width equally among its three cells.
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            background =
                DrawableUtils.createRippleBackground(
                    0,
                    0,
                    Color.parseColor("#88888888"),
                    0,
                    0,
                    24,
                )
        }

        return view
    }
}
