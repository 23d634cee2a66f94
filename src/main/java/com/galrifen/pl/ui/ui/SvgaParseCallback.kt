/*
 * Adapts a parser completion to SVGAnimationView.setVideoItem, forwarding both callbacks and
 * ignoring parse errors.
 */
package com.galrifen.pl.ui.ui

import com.opensource.svgaplayer.SVGAParser as i
import com.opensource.svgaplayer.SVGAVideoEntity as q

class SvgaParseCallback(private val view: SVGAnimationView, private val onReady: (() -> Unit)?, private val onFinished: (() -> Unit)?) : i.ParseCompletion {
    override fun onError() {
    }

    override fun onComplete(videoItem: q) {
        view.setVideoItem(videoItem, onReady, onFinished)
    }
}
