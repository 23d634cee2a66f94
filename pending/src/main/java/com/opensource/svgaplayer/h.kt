package com.opensource.svgaplayer

// Applies a loaded video item to the view on its UI thread
class h(
    val a: SVGAImageView,
    val b: q
): Runnable {
    override fun run() {
        b.a_10 = a.j
        a.setVideoItem(b)
        // This runs after setVideoItem so the scale type applies to the new item's drawable.
        a.getSVGADrawable()?.c(a.scaleType)
        if (a.k_2) {
            a.c()
        }
    }
}
