/*
 * Loads center-cropped, rounded thumbnails into image views through Glide, for videos, YouTube ids
 * and plain URLs. A shared placeholderOptions is built by registerSkinListener and rebuilt after
 * every successful skin load, and it serves loads that give no placeholder id. Loads that give an
 * id get fresh options from createRequestOptions. Each URL load is signed with
 * ThumbnailSignatureKey, shows a rounded copy of the placeholder as its thumbnail request, and
 * ends in ThumbnailTarget, which refuses oversized bitmaps.
 */
package com.galrifen.player.utils

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.skin.content.res.SkinResources
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object VideoThumbnailLoader {

    /**
     * loadThumbnailUrl and loadYoutubeThumbnail dereference this with !!, so registerSkinListener
     * must have run before them.
     */
    var placeholderOptions: RequestOptions? = null

    /**
     * Builds the options now and again after each successful skin load, so placeholders use the
     * active skin's drawable.
     */
    fun registerSkinListener() {
        initPlaceholderOptions()
        SkinManager.getInstance().addListener(object : SkinManager.SkinLoaderAdapter() {
            override fun onSuccess() {
                initPlaceholderOptions()
            }
        })
    }

    fun loadThumbnail(videoInfo: VideoInfo?, imageView: ImageView?, placeHolderResId: Int? = null) {
        if (videoInfo == null || imageView == null) {
            // Null inputs still go through loadThumbnailUrl, which stops only when the view itself
            // is null.
            loadThumbnailUrl("", imageView, placeHolderResId)
        } else {
            loadThumbnailUrl(getThumbnailSource(videoInfo), imageView, placeHolderResId)
        }
    }

    fun loadYoutubeThumbnail(youtubeUrl: String?, imageView: ImageView?) {
        if (imageView == null) {
            return
        }
        val source = "http://i4.ytimg.com/vi/$youtubeUrl/mqdefault.jpg"
        QuantumApplication.instance!!.run {
            Glide
                .with(this)
                .load(source)
                .apply(placeholderOptions!!.lock())
                .into(ThumbnailTarget(imageView))
        }
    }

    /**
     * Placeholder, fallback and error all show the same skinned drawable. RESOURCE caches only the
     * transformed result, which is cropped to fill and then rounded by the R.dimen.u2 radius in
     * pixels.
     */
    private fun createRequestOptions(placeHolderResId: Int): RequestOptions {
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(SkinResources.getDrawable(AppGlobals.context, placeHolderResId))
            .fallback(SkinResources.getDrawable(AppGlobals.context, placeHolderResId))
            .error(SkinResources.getDrawable(AppGlobals.context, placeHolderResId))

        val context = QuantumApplication.instance!!
        val corners = context.resources.getDimensionPixelOffset(R.dimen.u2)
        options.transform(CenterCrop(), RoundedCorners(corners))
        return options
    }

    /**
     * Target that refuses oversized bitmaps instead of drawing them.
     */
    class ThumbnailTarget(private val imageView: ImageView) :
        ImageViewTarget<Drawable>(imageView) {
        override fun setResource(resource: Drawable?) {
            if (resource is BitmapDrawable && resource.bitmap != null) {
                val bitmap = resource.bitmap
                // The limit is 48 MiB, or 50,331,648 bytes. A 4000x3000 ARGB_8888 bitmap at
                // 48,000,000 bytes passes, while a 4096x4096 one at 67,108,864 bytes is rejected.
                if (bitmap.byteCount > 48 * 1024 * 1024) {
                    val message =
                        "bitmap is  too large, size = ${resource.bitmap!!.byteCount}"
                    c.logError(
                        ThumbnailTarget::class.java.simpleName,
                        message,
                        RuntimeException(message)
                    )
                    // Glide requires clearDiskCache off the main thread, hence the IO dispatcher.
                    // The whole disk cache is wiped, not just this entry.
                    GlobalScope.launch(Dispatchers.IO) {
                        Glide.get(imageView.context).clearDiskCache()
                    }
                    // Returning leaves the view showing whatever drawable it already had.
                    return
                }
            }
            imageView.setImageDrawable(resource)
        }
    }

    /**
     * A null or empty thumbnailPath falls back to the video file, so an empty thumbnailPath with
     * path /v/a.mp4 gives /v/a.mp4.
     */
    fun getThumbnailSource(videoInfo: VideoInfo): String? {
        return if (videoInfo.thumbnailPath.isNullOrEmpty()) {
            videoInfo.path
        } else {
            videoInfo.thumbnailPath
        }
    }

    private fun initPlaceholderOptions() {
        val newOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(
                SkinResources.getDrawable(
                    AppGlobals.context,
                    R.drawable.ic_placeholder
                )
            )
            .fallback(
                SkinResources.getDrawable(
                    AppGlobals.context,
                    R.drawable.ic_placeholder
                )
            )
            .error(
                SkinResources.getDrawable(
                    AppGlobals.context,
                    R.drawable.ic_placeholder
                )
            )

        // The stored value comes from createRequestOptions, so default loads also get the crop and
        // rounded corners.
        placeholderOptions = createRequestOptions(
            R.drawable.ic_placeholder
        )
    }

    /**
     * Loads the placeholder drawable itself with the same crop and corners; it serves as the
     * thumbnail request shown while the main image loads.
     */
    private fun buildRoundedRequest(
        context: Context,
        placeHolderResId: Int,
        corners: Int
    ): RequestBuilder<Drawable> {
        return Glide.with(context)
            .load(
                SkinResources.getDrawable(
                    AppGlobals.context,
                    placeHolderResId
                )
            )
            .apply(
                RequestOptions()
                    .centerCrop()
                    .transform(CenterCrop(), RoundedCorners(corners))
            )
    }

    /**
     * Unlike loadThumbnail, this skips the load entirely when either argument is null, and it
     * always uses the shared options.
     */
    fun loadVideoThumbnail(videoInfo: VideoInfo?, imageView: ImageView?) {
        if (videoInfo == null || imageView == null) {
            return
        }

        val activity = b.getFragmentActivity(imageView.context)
        // Loads when no activity is found or the activity is still alive, because Glide rejects
        // loads for a destroyed activity.
        if (activity == null || !activity.isDestroyed) {
            loadThumbnailUrl(getThumbnailSource(videoInfo), imageView, null)
        }
    }

    fun loadThumbnailUrl(
        url: String?,
        imageView: ImageView?,
        placeHolderResId: Int?
    ) {
        if (imageView == null) {
            return
        }
        // Without a placeholder id the shared skin options are used, and an id builds fresh
        // options for this call only. The thumbnail request rounds the same placeholder,
        // ic_placeholder by default, with the main image's radius.
        Glide.with(imageView.context)
            .load(url)
            .signature(ThumbnailSignatureKey)
            .apply(if (placeHolderResId == null) placeholderOptions!! else createRequestOptions(placeHolderResId))
            .thumbnail(
                buildRoundedRequest(
                    imageView.context,
                    placeHolderResId ?: R.drawable.ic_placeholder,
                    QuantumApplication.instance!!.resources.getDimensionPixelOffset(R.dimen.u2)
                )
            )
            .into(ThumbnailTarget(imageView))
    }
}
