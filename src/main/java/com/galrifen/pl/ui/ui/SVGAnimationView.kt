/*
 * Extends the SVGA image view with helpers that decode an animation, from an asset name or a file
 * path, through one lazily created parser and show it as an SVGADrawable. loadAnimation and
 * playFile start playback and fire onReady right after starting, and wire onFinished through the
 * view's callback. setAssets only installs the drawable and does not start it. Parse errors are
 * ignored and thrown exceptions are only printed, so callers get no signal when a load fails.
 */
package com.galrifen.pl.ui.ui

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback as c
import com.opensource.svgaplayer.SVGAParser as i
import com.opensource.svgaplayer.SVGAVideoEntity as q
import java.io.FileInputStream

class SVGAnimationView @JvmOverloads constructor(
    context: android.content.Context,
    attributeSet: android.util.AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SVGAImageView(context, attributeSet, defStyleAttr) {

    var svgaDrawable: com.opensource.svgaplayer.SVGADrawable? = null

    /**
     * Created on first use with the view's context and shared by all three decode paths, including
     * the companion's playFile.
     */
    private val svgaParser: i by lazy {
        i(context)
    }

    fun setVideoItem(videoItem: q, onReady: (() -> Unit)?, onFinished: (() -> Unit)?) {
        svgaDrawable = com.opensource.svgaplayer.SVGADrawable(videoItem, com.opensource.svgaplayer.SVGADynamicEntity())
        setImageDrawable(svgaDrawable)
        startAnimation()
        onReady?.invoke()
        // When onFinished is null, the existing callback is left in place rather than cleared.
        onFinished?.let {
            callback = object : c {
                override fun onStep(frame: Int, percentage: Double) {
                }

                override fun onRepeat() {
                }

                override fun onFinished() {
                    onFinished.invoke()
                }

                override fun onPause() {
                }
            }
        }
    }

    fun loadAnimation(name: String, onFinished: (() -> Unit)? = null, onReady: (() -> Unit)? = null) {
        try {
            svgaParser.decodeFromAssets(name, object : i.ParseCompletion {
                override fun onError() {
                }

                override fun onComplete(videoItem: q) {
                    setVideoItem(videoItem, onReady, onFinished)
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping the callback means the caller's onFinished can no longer be reached once the
        // view is detached.
        callback = null
        stopAnimation(clearsAfterStop)
    }

    fun setAssets(name: String) {
        try {
            svgaParser.decodeFromAssets(name, object : i.ParseCompletion {
                override fun onError() {
                }

                override fun onComplete(videoItem: q) {
                    svgaDrawable = com.opensource.svgaplayer.SVGADrawable(videoItem, com.opensource.svgaplayer.SVGADynamicEntity())
                    setImageDrawable(svgaDrawable)
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun playFile(file: String?, onReady: (() -> Unit)? = null, onFinished: (() -> Unit)? = null) = Companion.playFile(this, file, onReady, onFinished)

    companion object {
        fun playFile(view: SVGAnimationView, file: String?, onReady: (() -> Unit)? = null, onFinished: (() -> Unit)? = null) {
            // A null or empty path returns without changing the view.
            if (file.isNullOrEmpty()) return
            try {
                val inputStream = FileInputStream(file)
                val parser = view.svgaParser
                // Completion goes through SvgaParseCallback into setVideoItem, so file playback
                // ends up on the same path as loadAnimation.
                parser.decodeFromInputStream(inputStream, file, SvgaParseCallback(view, onReady, onFinished), true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
