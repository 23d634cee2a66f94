/*
 * Glide target that receives an SVGA file at its original size and hands it to the shared SVGA
 * parser. The parser's result reaches the view through SvgaLoadCallback.
 */
package com.galrifen.player.ui.views

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.didiglobal.booster.instrument.c
import com.opensource.svgaplayer.SVGAParser
import java.io.File
import java.io.FileInputStream

class SvgaResourceTarget(
    val view: ActiveImageView,
    val resourceKey: String,
    val onComplete: (() -> Unit)?
) : CustomTarget<File>(Int.MIN_VALUE, Int.MIN_VALUE) {

    override fun onLoadCleared(placeholder: Drawable?) {
        c.logError("ActiveImageView", "loadSvgaResource onLoadCleared $resourceKey")
    }

    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        // A missing file is skipped silently, so nothing is shown and onComplete never runs.
        if (resource.exists()) {
            val parser = SVGAParser.shareParser()
            // The shared parser is initialised with the view's context before each decode.
            parser.init(view.context)
            parser.decodeFromInputStream(
                FileInputStream(resource),
                resource.absolutePath,
                SvgaLoadCallback(this, resource),
                true
            )
        }
    }
}
