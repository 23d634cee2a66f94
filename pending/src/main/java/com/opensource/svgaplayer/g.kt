/*
 * Posts each received video item to the weakly held view, unless it was already collected.
 */
package com.opensource.svgaplayer

import java.lang.ref.WeakReference

class g(val a: WeakReference<SVGAImageView>): i.d {
    override fun b(videoItem: q) {
        a.get()?.let { it.post(h(it, videoItem)) }
    }

    override fun a() {

    }
}
