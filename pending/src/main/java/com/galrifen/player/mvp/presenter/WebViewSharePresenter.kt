/*
 * Saves content handed over by web-page JavaScript as a JSON share request, optionally opens a
 * share dialog for it, and reports the outcome through ShareCallback. saveFromJs parses the JSON
 * and picks one path. A file URL is downloaded through Glide and copied out, a Base64 data URL is
 * decoded and written on an IO coroutine, and plain text is shared directly. Both file paths first
 * request storage permissions and continue in their grant callbacks, which end in shareFile when
 * openMode is set. Written files go to the media scanner before any dialog is shown.
 */
package com.galrifen.player.mvp.presenter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.JsonUtils
import com.galrifen.base.utils.PermissionHelper
import com.galrifen.player.bean.JsShareData
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.utils.ShareDialog
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebViewSharePresenter(private val activity: Activity) {

    /**
     * Receives true with a null error on success, or false with a short English error text.
     */
    interface ShareCallback {
        fun onShareResult(result: Boolean, error: String?)
    }

    /**
     * openMode decides whether a share dialog appears; saveToCache is only used by the URL
     * download path, where it picks the app cache directory over external storage.
     */
    fun saveFromJs(shareDataString: String, openMode: Boolean, saveToCache: Boolean, callback: ShareCallback?) {
        // 1. 解析参数
        var shareData: JsShareData? = null
        // Parse exceptions are swallowed, so a malformed string ends on the same null branch as a
        // null parse result.
        try {
            shareData = JsonUtils.fromJson(shareDataString, JsShareData::class.java)
        } catch (e: Exception) {
        }
        if (shareData == null) {
            // An empty input string yields "share data empty"; any other string that failed to
            // parse yields "parse object error".
            callback!!.onShareResult(false, if (shareDataString.isEmpty()) "share data empty" else "parse object error")
            return
        }

        // Only the first non-empty field among fileUrl, fileBase64 and text is used; when all
        // three are empty no callback is made.
        if (!shareData.fileUrl.isNullOrEmpty()) {
            PermissionHelper.requestPermissions(
                activity, 0,
                arrayOf(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
                ),
                JsShareDownloadGrant(shareData, saveToCache, openMode, callback)
            )
        } else if (!shareData.fileBase64.isNullOrEmpty()) {
            PermissionHelper.requestPermissions(
                activity, 0,
                arrayOf(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
                ),
                Base64SaveGrant(shareData, openMode, callback)
            )
        } else if (!shareData.text.isNullOrEmpty()) {
            // Text is reported as shared even when openMode is false and no dialog appears.
            if (openMode) {
                val pkg = shareData.pkg
                ShareDialog.ShareBuilder(activity).apply {
                    title = activity.getString(R.string.ap)
                    mimeType = "text/plain"
                    text = shareData.text
                    sharePackage = if (pkg == null) "" else pkg
                }.build().show()
            }
            callback!!.onShareResult(true, null)
        }
    }

    /**
     * Builds and shows the share dialog for a file already on disk, with the same title resource
     * used for text shares.
     */
    private fun shareFile(file: File, mimeType: String, text: String?, sharePackage: String) {
        val shareBuilder = ShareDialog.ShareBuilder(activity).apply {
            title = activity.getString(R.string.ap)
            this.mimeType = mimeType
            this.text = text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, "${activity.packageName}.swof_provider", file)
            } else {
                uri = Uri.fromFile(file)
            }
            this.sharePackage = sharePackage
        }
        shareBuilder.build().show()
    }

    /**
     * Runs once storage permission is granted: it downloads fileUrl into Glide's cache, copies it
     * to a fresh name, scans it and optionally shares it.
     */
    private inner class JsShareDownloadGrant constructor(
        private val shareData: JsShareData,
        private val saveToCache: Boolean,
        private val openMode: Boolean,
        private val callback: ShareCallback?
    ) : PermissionHelper.PermissionCallback {

        override fun onPermissionGranted() {
            // The memory cache is skipped and the request gets high priority; SIZE_ORIGINAL on the
            // target asks for the file as is.
            val options = RequestOptions().skipMemoryCache(true).priority(Priority.HIGH)
            Glide.with(CommonEnv.getContext())
                .downloadOnly()
                .load(shareData.fileUrl)
                .apply(options)
                .into(object : SimpleTarget<File>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        // A random UUID gives 36 characters and "_playit" adds 7, so with an
                        // extension of up to 21 characters the name stays within 64 and is left
                        // unchanged.
                        var fileName = UUID.randomUUID().toString() + "_playit" + CommonUtils.getFileExtension(shareData.fileUrl)
                        if (!TextUtils.isEmpty(fileName) && fileName.length > 64) {
                            // Keeps the last 64 characters so the extension survives; a
                            // 70-character name loses the first 6 characters of its UUID.
                            fileName = fileName.substring(fileName.length - 64, fileName.length)
                        }
                        // Quotes and path separators can only come from the extension here, and
                        // they are stripped so the name stays a single path component.
                        if (fileName.contains("\"")) {
                            fileName = fileName.replace("\"", "")
                        }
                        if (fileName.contains(File.separator)) {
                            fileName = fileName.replace(File.separator, "")
                        }
                        val out: File
                        if (saveToCache) {
                            out = File(activity.cacheDir.absolutePath, fileName)
                        } else {
                            // Otherwise the copy goes into a PLAYiT folder at the root of external
                            // storage, which is why the storage permissions were requested.
                            out = File(Environment.getExternalStorageDirectory().toString() + "/PLAYiT", fileName)
                        }
                        // An existing file of the same name is deleted first so the copy replaces
                        // it.
                        if (out.exists()) {
                            out.delete()
                        }
                        // A copy failure is logged and reported as a failure through the callback.
                        // Media scanning and the success callback below are skipped.
                        try {
                            CommonUtils.copyFile(resource, out, true)
                        } catch (e: Exception) {
                            com.didiglobal.booster.instrument.c.logError("WebViewSharePresenter", "copy file error ", e)
                            callback?.onShareResult(false, "copy file error")
                            return
                        }

                        // Both scanner calls run before sharing so the new file shows up in media
                        // apps.
                        CommonUtils.notifyMediaScanner(activity, out)
                        CommonUtils.scanMediaFile(activity, out.absolutePath, null)

                        val path = out.absolutePath
                        val mimeType: String
                        if (CommonUtils.isImageFile(path)) {
                            mimeType = "image/*"
                        } else if (!TextUtils.isEmpty(path)
                            && (path.endsWith(".avi") || path.endsWith(".asf") || path.endsWith(".divx") || path.endsWith(".dvr-ms")
                                    || path.endsWith(".f4v") || path.endsWith(".flv") || path.endsWith(".m3u8") || path.endsWith(".m4v")
                                    || path.endsWith(".mkv") || path.endsWith(".mp4") || path.endsWith(".mpeg") || path.endsWith(".mpg")
                                    || path.endsWith(".mov") || path.endsWith(".mts") || path.endsWith(".ogm") || path.endsWith(".rm")
                                    || path.endsWith(".rmvb") || path.endsWith(".ts") || path.endsWith(".vdat") || path.endsWith(".vob")
                                    || path.endsWith(".VOB") || path.endsWith(".webm") || path.endsWith(".wmv") || path.endsWith(".wtv")
                                    || path.endsWith(".vid") || path.endsWith(".3gp"))
                        ) {
                            mimeType = "video/*"
                        } else {
                            mimeType = "*/*"
                        }
                        if (openMode) {
                            shareFile(out, mimeType, shareData.text, if (shareData.pkg == null) "" else shareData.pkg)
                        }
                        // Success is reported whether or not a dialog was shown.
                        callback?.onShareResult(true, null)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // A download failure reports false, and nothing has been written at this
                        // point.
                        callback?.onShareResult(false, "download file fail")
                    }
                })
        }
    }

    /**
     * Handles a data URL of the form data:<type>;base64,<payload> once storage permission is
     * granted.
     */
    private inner class Base64SaveGrant constructor(
        private val shareData: JsShareData,
        private val openMode: Boolean,
        private val callback: ShareCallback?
    ) : PermissionHelper.PermissionCallback {

        override fun onPermissionGranted() {
            // Decoding and writing run on an IO coroutine in GlobalScope, so they are not
            // cancelled with the activity; the dialog and callback are switched back to the main
            // thread.
            GlobalScope.launch(Dispatchers.IO) {
                var outFile: File? = null
                // Exactly two parts are required: "data:image/png;base64,<payload>" splits into
                // "data:image/png;" and the payload, while input without the marker or with it
                // twice goes to the failure branch.
                val pair = shareData.fileBase64.split("base64,")
                if (pair.size == 2) {
                    val dataType = pair[0]
                    // Only JPEG, GIF and PNG get an extension, matched ignoring case; any other
                    // type is saved without one.
                    val suffix = when {
                        "data:image/jpeg;".equals(dataType, true) -> ".jpg"
                        "data:image/gif;".equals(dataType, true) -> ".gif"
                        "data:image/png;".equals(dataType, true) -> ".png"
                        else -> ""
                    }
                    val albumPath = DownloadPathHelper.getOrCreateDirPath(CommonEnv.getContext())
                    val outPutFile = File(albumPath, "${UUID.randomUUID()}_playit$suffix")
                    // runCatching swallows decode and write errors; outFile is set only after a
                    // full write, so a failure leaves it null.
                    runCatching {
                        val byteArray = Base64.decode(pair[1], Base64.DEFAULT)
                        FileOutputStream(outPutFile).run {
                            try {
                                write(byteArray)
                            } finally {
                                close()
                            }
                        }
                        outFile = outPutFile
                    }
                    outFile?.let {
                        CommonUtils.notifyMediaScanner(activity, it)
                        CommonUtils.scanMediaFile(activity, it.absolutePath, null)
                    }
                }

                // The existence check also covers a file that disappeared after writing; both
                // outcomes reach the callback on the main thread.
                if (outFile != null && outFile!!.exists()) {
                    withContext(Dispatchers.Main) {
                        if (openMode) {
                            val mimeType: String
                            if (CommonUtils.isImageFile(outFile!!.absolutePath)) {
                                mimeType = "image/*"
                            } else {
                                mimeType = "*/*"
                            }
                            shareFile(outFile!!, mimeType, shareData.text, if (shareData.pkg == null) "" else shareData.pkg!!)
                        }
                        callback?.onShareResult(true, null)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callback?.onShareResult(false, "base64 data error or save error")
                    }
                }
            }
        }
    }
}
