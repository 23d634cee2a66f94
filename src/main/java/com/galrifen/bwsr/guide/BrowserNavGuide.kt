/*
 * An overlay that inflates its guide layout on a translucent dark background, turns a finger hint
 * by 180 degrees and passes taps on one image to the callback.
 */
package com.galrifen.bwsr.guide

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.veltetor.videoplaymd.R
import com.valvatec.base.ui.FingerTouchView

class BrowserNavGuide(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {
    var callback: ((View) -> Boolean)? = null

    init {
        inflate(context, R.layout.bm, this)
        setBackgroundColor(Color.parseColor("#cc010101"))
        // Being clickable, the overlay consumes touches, so views beneath it get none.
        isClickable = true
        findViewById<FingerTouchView>(R.id.jw).run {
            setDegree(180f)
        }
        findViewById<AppCompatImageView>(R.id.mw).run {
            setOnClickListener {
                // Inside run, this is the tapped image view; the Boolean the callback returns is
                // ignored.
                callback?.invoke(this)
            }
        }
    }

    fun setClickCallback(callback: ((View) -> Boolean)?) {
        this.callback = callback
    }
}
