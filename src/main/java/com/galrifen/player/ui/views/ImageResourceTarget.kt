/*
 * Glide target that puts a loaded Drawable into the current image view of an ActiveImageView. It
 * starts the drawable when it is animatable and animation is enabled, then runs the optional
 * completion callback.
 */
package com.galrifen.player.ui.views

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.didiglobal.booster.instrument.c

/**
 * Int.MIN_VALUE for both sides asks Glide for the resource at its original size.
 */
class ImageResourceTarget(
    val view: ActiveImageView,
    val resourceKey: String,
    private val onComplete: (() -> Unit)?
) : CustomTarget<Drawable>(Int.MIN_VALUE, Int.MIN_VALUE) {
    override fun onLoadCleared(placeholder: Drawable?) {
        c.logInfo("ActiveImageView", "loadResource onLoadCleared $resourceKey")
        view.currentView?.setImageDrawable(placeholder)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        c.logInfo("ActiveImageView", "loadResource onComplete  $resourceKey")

        // With no current view, the load is dropped and onComplete is not run.
        val v = view.currentView ?: return

        v.visibility = View.VISIBLE
        v.setImageDrawable(resource)
        if (resource is Animatable && view.animEnable) {
            resource.start()
        }
        onComplete?.invoke()
    }
}
