/*
 * Glide target that shows placeholder and error images with the skin's icon tint applied to
 * imageView. Loaded images instead have the color filter cleared before they are set.
 */
package com.galrifen.player.ui.fragment

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget
import com.galrifen.player.common.skin.SkinManager

internal class SkinnedImageTarget(
    val imageView: ImageView,
    target: ImageView
) : ImageViewTarget<Drawable>(target) {
    override fun onLoadStarted(drawable: Drawable?) {
        // Clearing the filter and image first means the placeholder is set fresh before the tint
        // is applied.
        setResource(null)
        view.setImageDrawable(drawable)
        view.setImageDrawable(drawable)
        SkinManager.applyIconTint(imageView)
    }

    override fun setResource(resource: Drawable?) {
        view.clearColorFilter()
        view.setImageDrawable(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        view.setImageDrawable(errorDrawable)
        SkinManager.applyIconTint(imageView)
    }
}
