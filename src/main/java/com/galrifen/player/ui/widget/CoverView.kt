package com.galrifen.player.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.TaskInfo
import java.io.File

/**
 * The cover of a download: a picture (the page's cover, else a frame of the file once it is on
 * disk) with the file type written on it ("MP4").
 */
class CoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val coverImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundColor(Color.DKGRAY)
    }
    private val labelView = TextView(context).apply { setTextColor(Color.WHITE) }

    /** What the cover shows now, for animations that fly it elsewhere; null before a picture is loaded. */
    val bitmap: Bitmap?
        get() = (coverImageView.drawable as? BitmapDrawable)?.bitmap

    init {
        addView(coverImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setData(contentType: String?, coverUrl: String? = null, fileName: String? = null) {
        showLabel(contentType, fileName, true)
        load(coverUrl)
    }

    fun setResource(mimeType: String?, taskInfo: TaskInfo?, btFile: BtFile?, showLabel: Boolean = true) {
        showLabel(mimeType, btFile?.fileName ?: taskInfo?.fileName, showLabel)
        val file = when {
            btFile != null && taskInfo != null -> File(taskInfo.fileDir, btFile.filePath)
            taskInfo != null -> File(taskInfo.fileDir, taskInfo.fileName)
            else -> null
        }
        load(file?.takeIf { it.isFile && isMedia(mimeType) }?.path)
    }

    fun setCover(mimeType: String?, taskInfo: TaskInfo?, btFile: BtFile?) = setResource(mimeType, taskInfo, btFile)

    /** A file of a torrent not yet fetched: its type only (it has no duration to show yet). */
    fun loadCover(mimeType: String?, btFile: BtFile? = null, showDuration: Boolean = true) {
        showLabel(mimeType, btFile?.fileName, true)
        load(null)
    }

    private fun isMedia(mimeType: String?) =
        mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("image/"))

    private fun showLabel(mimeType: String?, fileName: String?, show: Boolean) {
        val ext = fileName?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            ?: mimeType?.substringAfterLast('/')
        labelView.text = if (show) ext?.uppercase().orEmpty() else ""
    }

    private fun load(source: String?) {
        if (source.isNullOrEmpty()) {
            Glide.with(this).clear(coverImageView)
            coverImageView.setImageDrawable(null)
        } else {
            Glide.with(this).asBitmap().load(source).into(coverImageView)
        }
    }
}
