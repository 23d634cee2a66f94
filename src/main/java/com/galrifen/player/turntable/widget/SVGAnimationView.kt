/*
 * An SVGA image view that, on detach, drops its callback and stops playback, clearing frames if
 * clearsAfterStop is set.
 */
package com.galrifen.player.turntable.widget

import android.content.Context
import android.util.AttributeSet
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser

class SVGAnimationView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : SVGAImageView(context, attrs, defStyleAttr) {

    private val svgaParser by lazy {
        SVGAParser(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        callback = null
        stopAnimation(clearsAfterStop)
    }
}
