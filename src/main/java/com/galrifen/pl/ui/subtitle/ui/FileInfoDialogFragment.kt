/*
 * Shows the details of one VideoInfo in a dialog: title, resolution, duration, size, type,
 * modification date, folder and a FileMoreInfoView. Each row is hidden when its value is missing
 * or zero. The size, date and folder rows appear only when isNativeVideo is true for the video.
 * videoInfo must be set before initView runs. The size step may build a DocumentFile, and the date
 * step reuses it when dateModify is 0, so size has to be worked out before the date.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.formatDate
import com.galrifen.base.utils.formatDuration
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.utils.StoragePaths
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.ui.ui.widget.FileMoreInfoView
import com.galrifen.pl.ui.utils.isNativeVideo
import java.io.File

/**
@Description: 视频信息弹窗
 **/
class FileInfoDialogFragment : BaseChildDialogFragment(), View.OnClickListener {
    /**
     * Read once by initView, and a null value requests dismiss. Its size field is overwritten with
     * the file length when the stored size is zero or less and the path exists as a plain File.
     */
    var videoInfo: VideoInfo? = null

    /**
     * MimeTypeMap returns an empty string for paths it cannot parse. The fallback then keeps
     * everything after the last dot, e.g. "a.b c.mkv" gives "mkv".
     */
    private fun extension(path: String): String? {
        var ext: String? = MimeTypeMap.getFileExtensionFromUrl(path)
        if ((ext == null || ext.isEmpty()) && path.indexOf(".") >= 0) {
            ext = path.substring(path.lastIndexOf(".") + 1, path.length)
        }
        return ext
    }

    /**
     * Looks up the MIME type for the extension and returns "" when there is no extension or no
     * known mapping, e.g. "movie.mp4" gives "video/mp4". initView treats the empty result as the
     * cue to take the type from the title instead.
     */
    private fun toMimeType(filePath: String): String {
        return extension(filePath)?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                it
            )
        } ?: ""
    }

    /**
     * Portrait fills the width, and other orientations use half of the getScreenWidth value, e.g.
     * 2400 gives 1200.
     */
    override fun getWidth(): Int {
        return if (isPortrait()) WindowManager.LayoutParams.MATCH_PARENT else com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(
            requireContext()
        ) / 2
    }

    /**
     * Portrait wraps its content, and other orientations fill the height.
     */
    override fun getHeight(): Int {
        return if (isPortrait()) WindowManager.LayoutParams.WRAP_CONTENT else WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.pa
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.oo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.abn).setOnClickListener(this)
        // dismiss does not return from initView, so the rest of the setup is guarded only by the
        // videoInfo?.let calls below.
        if (videoInfo == null) {
            dismiss()
        }
        videoInfo?.let { it ->
            val isLocalFiles = it.isNativeVideo()
            requireView().findViewById<TextView>(R.id.a_t).let { textView ->
                textView.text = it.title
            }
            // The resolution row is shown only when both sides are non-zero, e.g. 1920 and 1080
            // show "1920X1080", while a width of 0 hides the row.
            requireView().findViewById<LinearLayout>(R.id.ama).let { vg ->
                val hasData = it.width != 0 && it.height != 0
                if (hasData) requireView().findViewById<TextView>(R.id.aal).text =
                    "${it.width}X${it.height}"
                vg.visibility = if (hasData) View.VISIBLE else View.GONE
                vg
            }
            // Only a positive duration is formatted, and zero or a negative value hides the row.
            if (it.durationTime > 0L) {
                requireView().findViewById<TextView>(R.id.a9h).run {
                    text = it.durationTime.formatDuration()
                }
                requireView().findViewById<LinearLayout>(R.id.t7).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.t7).visibility = View.GONE
            }
            val sizeLL = requireView().findViewById<LinearLayout>(R.id.amg)
            var size = 0L
            // Keeps any DocumentFile built during the size lookup so the date step can read
            // lastModified from it.
            var df: DocumentFile? = null
            requireView().findViewById<TextView>(R.id.aaw).run {
                if (isLocalFiles) {
                    size = it.size
                    // A stored size of zero or less triggers a lookup. An existing plain File
                    // supplies the length and caches it into videoInfo. A missing one falls back
                    // to StoragePaths.buildDocumentFile, which asserts that path is non-null.
                    if (size <= 0) {
                        val file = File(it.path)
                        if (!file.exists()) {
                            df = StoragePaths.buildDocumentFile(requireContext(), it.path!!)
                            size = df?.length() ?: 0L
                        } else {
                            if (file.exists()) {
                                it.size = file.length()
                                size = it.size
                            }
                        }
                    }
                    // A size of 0 after every lookup hides the row.
                    if (size != 0L) {
                        text = FileUtils.formatSize(size)
                        sizeLL.visibility = View.VISIBLE
                    } else {
                        sizeLL.visibility = View.GONE
                    }
                } else {
                    sizeLL.visibility = View.GONE
                }
            }
            // Holds the MIME type from toMimeType, not an extension, and is null when the path is
            // null.
            val extension = it.path?.let { it1 -> toMimeType(it1) }
            // Only an empty MIME string goes to the title-based type. A non-empty or null value is
            // written to the row directly.
            if (extension != null && extension.isEmpty()) {
                if (!it.title.isNullOrEmpty()) {
                    // Without a dot there is no type, so the row is hidden
                    var type = it.title?.run {
                        if (this == "" || !this.contains(".")) return@run ""
                        substring(
                            lastIndexOf("."),
                            if (indexOf(".") < length) length else indexOf(".")
                        )
                    }
                    // The leading character is dropped before display, e.g. title "clip.final.mkv"
                    // gives ".mkv" and shows "mkv". A type of length 1 or less hides
                    // the row.
                    if (type.isNullOrEmpty() || type.length <= 1) {
                        requireView().findViewById<LinearLayout>(R.id.tc).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.a9v).let { textView ->
                            textView.text = type.substring(1, type.length)
                        }
                        requireView().findViewById<LinearLayout>(R.id.tc).visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.tc).visibility = View.GONE
                }
            } else {
                requireView().findViewById<TextView>(R.id.a9v).let { textView ->
                    textView.text = extension
                }
                requireView().findViewById<LinearLayout>(R.id.tc).visibility = View.VISIBLE
            }
            val llDate = requireView().findViewById<LinearLayout>(R.id.alw)
            if (isLocalFiles) {
                // A stored date of 0 falls back to the DocumentFile. df is null when the size step
                // found a plain File or a positive stored size, which gives 0 and hides the row.
                val date: Long = if (it.dateModify == 0L) {
                    df?.lastModified() ?: 0
                } else {
                    it.dateModify
                }
                if (date != 0L) {
                    requireView().findViewById<TextView>(R.id.a90).run {
                        text = date.formatDate("yyyy-MM-dd HH:mm:ss")
                        llDate.visibility = View.VISIBLE
                    }
                } else {
                    llDate.visibility = View.GONE
                }
            } else {
                llDate.visibility = View.GONE
            }

            // The title is made selectable so its text can be copied.
            requireView().findViewById<TextView>(R.id.a_t).apply {
                this.setTextIsSelectable(true)
            }

            requireView().findViewById<LinearLayout>(R.id.am9).let { ll ->
                if (isLocalFiles) {
                    requireView().findViewById<TextView>(R.id.aa6).let { tv ->
                        tv.setTextIsSelectable(true)
                        if (!TextUtils.isEmpty(it.path)) {
                            // Only text before the last "/" past index 0 is shown, e.g.
                            // "/sdcard/a.mp4" shows "/sdcard". A path without such a "/" leaves the
                            // view's text unchanged.
                            if (it.path!!.lastIndexOf("/") > 0) {
                                tv.text = it.path!!.substring(0, it.path!!.lastIndexOf("/"))
                            }
                        }
                    }
                    ll.visibility = View.VISIBLE
                } else {
                    ll.visibility = View.GONE
                }
            }
        }
        // The FileMoreInfoView gets the path only when it is non-empty, together with a color
        // resource.
        videoInfo?.path?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<FileMoreInfoView>(R.id.aha).run {
                    setFileInfo(it, R.color.ig)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both the image button and the text button close the dialog.
            R.id.abn, R.id.oo -> {
                dismiss()
            }
            else -> {}
        }
    }

    companion object

}
