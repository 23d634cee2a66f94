/*
 * Loads a video thumbnail into an ImageView with Glide. It uses the YouTube thumbnail URL for
 * YouTube items and the stored path otherwise, and can center-crop and round the corners. All
 * loads share defaultOptions, which caches on disk and shows the placeholder while loading, on
 * error and for a null source.
 */
package com.galrifen.pl.ui.utils

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.database.entity.video.VideoInfo

object ThumbnailLoader {
    @JvmField
    val defaultOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.ic_placeholder)
        .error(R.drawable.ic_placeholder)
        .fallback(R.drawable.ic_placeholder)

    @JvmStatic
    fun loadThumbnail(imageView: ImageView, item: VideoInfo, cornerRadius: Int?) {
        val activity: Activity? =
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getActivity(imageView.context)
        // A destroyed activity gets no load at all.
        if (activity != null && activity.isDestroyed) {
            return
        }
        val googleId: String
        val path = if (item.isYouTube()) {
            googleId = item.path?.let { CommonUtils.extractYoutubeId(it) } ?: ""
            CommonUtils.getThumbnailUrl(googleId)
        } else {
            item.path
        }

        val options: com.bumptech.glide.request.BaseRequestOptions<*>
        val request: com.bumptech.glide.RequestBuilder<Drawable>
        if (cornerRadius != null) {
            val circle = CenterCrop()
            val corner = RoundedCorners(cornerRadius)
            // Cloned so the transforms go on a copy and the shared defaults stay unrounded; the
            // crop runs first, so a radius of 12 rounds the cropped image's corners by 12 pixels.
            options = defaultOptions.clone().transform(circle, corner)
            request = com.bumptech.glide.Glide.with(imageView).load(path)
        }else{
            options = defaultOptions
            request = com.bumptech.glide.Glide.with(imageView).load(path)
        }
        request.apply(options).into(imageView)
    }
}
