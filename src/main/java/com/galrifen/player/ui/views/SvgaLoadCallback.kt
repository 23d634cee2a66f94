/*
 * Takes the result of parsing an SVGA file for an SvgaResourceTarget and wraps the parsed entity
 * in a drawable. It shows that drawable in the owner's current view, then runs the owner's
 * completion callback.
 */
package com.galrifen.player.ui.views

import android.view.View
import com.didiglobal.booster.instrument.c
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File

class SvgaLoadCallback(
    private val owner: SvgaResourceTarget,
    private val file: File
) : SVGAParser.ParseCompletion {

    /**
     * A parse failure is only reported, and the owner's completion callback is not run.
     */
    override fun onError() {
        c.logError(
            "ActiveImageView",
            "svga parser error!!! $file url=${owner.resourceKey}"
        )
    }

    override fun onComplete(videoItem: SVGAVideoEntity) {
        c.logInfo("ActiveImageView", "loadSvgaResource onComplete ${owner.resourceKey}")

        val drawable = SVGADrawable(videoItem, SVGADynamicEntity())
        val v = owner.view.currentView ?: return
        v.visibility = View.VISIBLE
        v.setImageDrawable(drawable)
        // Copies the view's scale type so the animation scales the same way as other images in
        // that view.
        drawable.scaleType = v.scaleType
        when (v) {
            is SVGAImageView -> {
                if (owner.view.animEnable) {
                    v.startAnimation()
                } else {
                    // With animation disabled, shows the first frame as a still image instead of
                    // playing.
                    v.stepToFrame(0, false)
                }
            }
            else -> {
            }
        }

        owner.onComplete?.invoke()
    }
}
