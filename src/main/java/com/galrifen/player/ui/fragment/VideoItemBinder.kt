/*
 * Binds one video row of a pen-drive file list. It first resets the recycled row. Then, only if
 * the path resolves to a document file, it sets the title, a resolution and size label and a
 * thumbnail, and attaches the click listener. Local files go through VideoThumbnailLoader. Other
 * paths are parsed as URIs and loaded by Glide, with a rounded skin placeholder as the thumbnail
 * request.
 */
package com.galrifen.player.ui.fragment

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.utils.StoragePaths
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.bean.ui.PenDriveFile
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.utils.CacheSignatureKey
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.skin.content.res.SkinResources
import java.io.File

internal class VideoItemBinder(
    val fragmentHolder: PenDriveFragment.Companion.VideoHolder,
    val videoInfo: VideoInfo,
    val holder: RecyclerViewBinder.ItemHolder,
    val itemData: PenDriveFile,
    val recyclerView: RecyclerView
) : () -> Unit {
    override fun invoke() {
        // Reset the recycled row so nothing from a previous item stays visible or clickable.
        holder.setValue(R.id.a99, videoInfo.title)
        holder.setValue(R.id.a95, "")
        (holder as RecyclerViewBinder.BinderViewHolder).getView<ImageView>(R.id.p5)?.let {
            Glide.with(it.context).clear(it)
            it.setImageDrawable(null)
        }
        holder.getView<View>(R.id.pp).setOnClickListener(null)
        // A null path leaves the row in its reset state, with no label, image or click listener.
        val path = videoInfo.path ?: return
        val context = fragmentHolder.fragment.requireContext()
        // Paths that do not resolve to a document file skip the remaining binding as well.
        val documentFile = StoragePaths.buildDocumentFile(context, path) ?: return

        val view = (holder as RecyclerViewBinder.BinderViewHolder).getView<ImageView>(R.id.p5)
        // The document file's length in bytes is formatted for display.
        val fileSize = FileUtils.formatSize(documentFile.length())
        holder.setValue(R.id.a99, videoInfo.title)
        // Resolution label from the shorter side; 2k/4k from the longer side
        val width = videoInfo.width
        val height = videoInfo.height
        // For 1280x720 the shorter side is 720, giving 720p. For 2560x1440, 1440 passes 1080, but
        // the longer side 2560 is at most 3000, giving 2k. For 3840x2160 the result is 4k.
        val min = Math.min(width, height)
        val resolution = when {
            min <= 144 -> "144p"
            min <= 240 -> "240p"
            min <= 270 -> "270p"
            min <= 360 -> "360p"
            min <= 480 -> "480p"
            min <= 540 -> "540p"
            min <= 720 -> "720p"
            min <= 1080 -> "1080p"
            Math.max(width, height) <= 3000 -> "2k"
            else -> "4k"
        }
        val format =
            "$resolution | $fileSize"
        holder.setValue(R.id.a95, format)
        // Paths naming a regular file on the file system use the thumbnail loader; anything else
        // is loaded from the parsed URI.
        if (File(path).isFile) {
            VideoThumbnailLoader.loadThumbnailUrl(path, view, null)
        }  else {
            val path_uri = Uri.parse(path)
            view?.let {
                // CacheSignatureKey is set as the request signature, so Glide's cache entries for
                // this request are keyed with it.
                val requestBuilder = Glide.with(it.context).asDrawable().load(path_uri)
                    .signature(CacheSignatureKey)
                    .apply(VideoThumbnailLoader.placeholderOptions!!)
                // The corner radius is the u2 dimension, converted to pixels.
                val radius = QuantumApplication.instance!!.resources.getDimensionPixelOffset(R.dimen.u2)
                // Rounded skin placeholder request
                requestBuilder.thumbnail(Glide.with(it.context).asDrawable()
                    .load(SkinResources.getDrawable(AppGlobals.context, R.drawable.ic_placeholder))
                    .apply(RequestOptions().centerCrop().transform(CenterCrop(), RoundedCorners(radius))))
                requestBuilder.into(VideoThumbnailLoader.ThumbnailTarget(it))
            }
        }
        // The listener keeps this binder to read videoInfo, itemData and recyclerView when
        // clicked.
        holder.getView<View>(R.id.pp).setOnClickListener(PenDriveVideoClickListener(this))
    }
}
