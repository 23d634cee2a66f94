/*
 * Fills a details dialog for one video from uiVideoInfo, giving each row (resolution, duration,
 * size, format, date, path) text or hiding it depending on what the data holds. All the work
 * happens in initView, which reads the VideoInfo and sets one row after another. The size, date
 * and path rows appear only when isNativeVideo() is true. The size step may write a length read
 * from disk back into the VideoInfo, and page is used only as the page name for the event logged
 * when the more-info view is clicked.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.ui.ui.widget.FileMoreInfoView
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.toMimeType
import java.io.File

class FileInformationDialog(context: Context, var uiVideoInfo: VideoInfo, var page: String) :
    BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_file_information

    override fun initView(bundle: Bundle?) {
        val context = uiVideoInfo
        val isNativeVideo = context.isNativeVideo()
        val tvName = findViewById<TextView>(R.id.tvName)
        tvName.text = context.title
        var resolution = false
        // The resolution row shows only when both dimensions are non-zero. For example, 1920 and
        // 1080 give "1920X1080", while a width of 0 hides the row.
        if (context.width != 0 && context.height != 0) {
            findViewById<TextView>(R.id.tvResolution).apply { text = "${context.width}X${context.height}" }
            resolution = true
        }
        findViewById<LinearLayout>(R.id.llResolution).visibility = if (resolution) View.VISIBLE else View.GONE
        // A duration of zero or less hides the row instead of showing a zero time.
        if (context.durationTime > 0L) {
            findViewById<TextView>(R.id.tvDuration).text = CommonUtils.formatDuration(context.durationTime)
            findViewById<LinearLayout>(R.id.llDuration).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llDuration).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llSize).visibility = if (isNativeVideo) {
            var size = context.size
            // When the stored size is zero or negative, the length of the file on disk is used and
            // also saved into the VideoInfo. If the file is missing, the original value is
            // formatted as it is.
            if (size <= 0L) {
                val file = File(context.path)
                if (file.exists() && file.exists()) {
                    context.size = file.length()
                    size = context.size
                }
            }
            findViewById<TextView>(R.id.tvSize).text = FileUtils.formatSize(size)
            View.VISIBLE
        } else {
            View.GONE
        }
        val mimeType = context.path?.toMimeType()
        // Only an empty, non-null type falls back to the title's extension. Any other result,
        // including null, is shown directly in the else branch.
        if (mimeType != null && mimeType.isEmpty()) {
            if (context.title.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llFormat).visibility = View.GONE
            } else {
                // Fall back to the extension of the title
                var suffix = context.title
                // The extension is taken from the last dot. For example, "clip.final.mp4" gives
                // ".mp4", and the row then shows "mp4".
                if (suffix != null && "" != suffix && suffix.contains(".")) {
                    val index = suffix.lastIndexOf(".")
                    suffix = if (index >= 0 && index < suffix.length) suffix.substring(index) else ""
                } else {
                    suffix = ""
                }
                // The length must be over one so that at least one character follows the dot. A
                // title ending in "." or without a dot hides the row.
                if (!suffix.isNullOrEmpty() && suffix.length > 1) {
                    findViewById<LinearLayout>(R.id.llFormat).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvFormat).text = suffix.substring(1, suffix.length)
                } else {
                    findViewById<LinearLayout>(R.id.llFormat).visibility = View.GONE
                }
            }
        } else {
            findViewById<TextView>(R.id.tvFormat).text = mimeType
            findViewById<LinearLayout>(R.id.llFormat).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.llDate).visibility =
            if (isNativeVideo) {
                findViewById<TextView>(R.id.tvDate).text =
                    if (context.isNativeVideo()) CommonUtils.formatDate(context.dateModify, "yyyy-MM-dd HH:mm:ss") else ""
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<TextView>(R.id.tvName).setTextIsSelectable(true)
        findViewById<LinearLayout>(R.id.llPath).visibility = if (!isNativeVideo) {
            View.GONE
        } else {
            findViewById<TextView>(R.id.tvPath).apply {
                setTextIsSelectable(true)
                val path = context.path
                // A document URI is turned into a path through FileCompatAPI. A plain path shows
                // only its parent directory, so "/sdcard/Movies/a.mp4" shows "/sdcard/Movies".
                if (path != null && CommonUtils.isDocumentUri(path)) {
                    c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                    text = FileCompatAPI.uriToPath(Uri.parse(context.path))
                } else if (!TextUtils.isEmpty(context.path)) {
                    val index = context.path!!.lastIndexOf("/")
                    // A slash at index 0, as in "/a.mp4", or no slash at all sets no text, so the
                    // view keeps whatever the layout gave it.
                    if (index > 0) {
                        text = context.path!!.substring(0, index)
                    }
                }
            }
            View.VISIBLE
        }
        findViewById<TextView>(R.id.tvOk).setOnClickListener {
            dismiss()
        }
        findViewById<FileMoreInfoView>(R.id.moreInfoView).apply {
            // The path is passed with a text color resource. A click on "more" logs
            // "file_info_more" under the page given to the constructor.
            setFileInfo(context.path!!, R.color.textColorPrimary)
            setClickMoreListener {
                EventTracker.getInstance().logPageAction("video_list_action", page, "file_info_more")
            }
        }
    }

}
