package com.galrifen.pl.ui.ui

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.c
import com.opensource.svgaplayer.i
import com.opensource.svgaplayer.q
import java.io.FileInputStream

class SVGAnimationView @JvmOverloads constructor(
    context: android.content.Context,
    attributeSet: android.util.AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SVGAImageView(context, attributeSet, defStyleAttr) {

    var svgaDrawable: com.opensource.svgaplayer.e? = null

    /**
     * Built on first use with this view's context, so playFile and both loaders share one parser.
     */
    private val svgaParser: i by lazy {
        com.opensource.svgaplayer.i(context)
    }

    /**
     * Only a non-null onFinished replaces the callback; otherwise the earlier callback stays
     * attached. onReady runs synchronously, after c().
     */
    fun setVideoItem(videoItem: q, onReady: (() -> Unit)?, onFinished: (() -> Unit)?) {
        svgaDrawable = com.opensource.svgaplayer.e(videoItem, com.opensource.svgaplayer.f())
        setImageDrawable(svgaDrawable)
        c()
        onReady?.invoke()
        onFinished?.let {
            callback = object : c {
                override fun a(frame: Int, percentage: Double) {
                }

                override fun b() {
                }

                override fun c() {
                    onFinished.invoke()
                }

                override fun onPause() {
                }
            }
        }
    }

    fun loadAnimation(name: String, onFinished: (() -> Unit)? = null, onReady: (() -> Unit)? = null) {
        try {
            svgaParser.a(name, object : i.d {
                override fun a() {
                }

                override fun b(videoItem: q) {
                    setVideoItem(videoItem, onReady, onFinished)
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing the callback keeps onFinished from firing after the view has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        callback = null
        e(d)
    }

    /**
     * Unlike setVideoItem, this sets the drawable without calling c() and attaches no callbacks.
     */
    fun setAssets(name: String) {
        try {
            svgaParser.a(name, object : i.d {
                override fun a() {
                }

                override fun b(videoItem: q) {
                    svgaDrawable = com.opensource.svgaplayer.e(videoItem, com.opensource.svgaplayer.f())
                    setImageDrawable(svgaDrawable)
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun playFile(view: SVGAnimationView, file: String?, onReady: (() -> Unit)? = null, onFinished: (() -> Unit)? = null) {
            // Null or empty paths return early. A missing file's FileNotFoundException is caught
            // and printed below.
            if (file.isNullOrEmpty()) return
            try {
                val inputStream = FileInputStream(file)
                val parser = view.svgaParser
                parser.c(inputStream, file, SvgaParseCallback(view, null, null), true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
