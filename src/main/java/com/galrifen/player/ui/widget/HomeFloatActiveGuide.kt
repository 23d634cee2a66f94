/*
 * Inflates an overlay layout and reports the user's choice through callback. A tap on the image
 * view gives true, and a tap anywhere else on the overlay gives false. Because the overlay is
 * clickable, it also consumes touches meant for views beneath it.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.views.ActiveImageView

class HomeFloatActiveGuide @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    var callback: ((Boolean) -> Unit)? = null

    init {
        View.inflate(context,R.layout.hm,this)
        isClickable = true
        setOnClickListener {
            callback?.invoke(false)
        }
        findViewById<ActiveImageView>(R.id.dw).apply {
            setOnClickListener {
                callback?.invoke(true)
            }
            autoFilterLightColor = false
        }
    }


}
