/*
 * A sign-in item whose day text, reward text and icon come from three XML attributes read at
 * construction. onFinishInflate then inflates the item's layout into this frame and fills the
 * three child views. Android calls onFinishInflate only after XML inflation, so an instance built
 * in code gets no children.
 */
package com.galrifen.player.turntable.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.veltetor.videoplaymd.R

class SignInItemView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var dayText : String
    private var rewardText : String
    private var iconResId : Int
    init {
        // The attribute order fixes the indices 0, 1 and 2 read below.
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.hd, R.attr.v5, R.attr.x9))
        // Missing strings become empty, and a missing icon falls back to a default drawable.
        dayText =  typedArray.getString(0) ?: ""
        rewardText =  typedArray.getString(1) ?: ""
        iconResId = typedArray.getResourceId(2, R.drawable.tr)
        // The array must be recycled after reading, and the values are already copied into fields.
        typedArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 初始化布局
        View.inflate(context, R.layout.gm, this)
        findViewById<TextView>(R.id.ha).apply {
            text = dayText
        }


        findViewById<TextView>(R.id.a0c).apply {
            text = rewardText
        }

        findViewById<AppCompatImageView>(R.id.nf).apply {
            setImageResource(iconResId)
        }

    }

}
