package com.galrifen.pl.ui.ui

import com.opensource.svgaplayer.i
import com.opensource.svgaplayer.q

/**
 * Counterpart of the inline listeners in SVGAnimationView. a is left empty.
 */
class SvgaParseCallback(private val view: SVGAnimationView, private val onReady: (() -> Unit)?, private val onFinished: (() -> Unit)?) : i.d {
    override fun a() {
    }

    override fun b(videoItem: q) {
        view.setVideoItem(videoItem, onReady, onFinished)
    }
}
