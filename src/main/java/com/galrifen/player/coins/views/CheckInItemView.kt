/*
 * Compound view that reads two text attributes at construction and shows them in its own inflated
 * layout.
 */
package com.galrifen.player.coins.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R

class CheckInItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var dayText: String = ""
    private var rewardText: String = ""

    /**
     * Index 0 and 1 follow the order of the attribute array; a missing attribute becomes an empty
     * string.
     */
    init {
        context.obtainStyledAttributes(attrs, intArrayOf(R.attr.hd, R.attr.v5))
            .run {
                dayText = getString(0) ?: ""
                rewardText = getString(1) ?: ""
                recycle()
            }
    }

    /**
     * The child layout is inflated only here, which Android calls after XML inflation, so an
     * instance created in code shows no texts.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.nt, this)
        findViewById<TextView>(R.id.atb).text = dayText
        findViewById<TextView>(R.id.atq).text = rewardText
    }
}
