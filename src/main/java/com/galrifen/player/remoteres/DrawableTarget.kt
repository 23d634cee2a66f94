/*
 * A Glide target of a fixed size that passes the loaded drawable to a callback. Clearing does
 * nothing, so whatever the callback set keeps the last drawable.
 */
package com.galrifen.player.remoteres

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class DrawableTarget(
        private val loadAction: (Drawable) -> Unit, width: Int, height: Int) : CustomTarget<Drawable>(width, height) {

    override fun onLoadCleared(drawable: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        loadAction(resource)
    }
}
