/*
 * Holds the state behind a parse-result dialog. It looks up a download folder, publishes the
 * cover, title, folder text and file list to bound views, and starts one URL check for each parsed
 * file. Running checks are kept in jobMap under the file's fid. When a check's callback arrives,
 * its job is removed, the outcome goes into resultMap and an item-update event carries the file's
 * index so that row can be redrawn. cancelAllJob stops whatever checks remain in jobMap, and the
 * two support checks decide from an extension or content type whether a file is an accepted media
 * type.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.bwsr.pojo.VideoParseFile
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.player.bean.ui.UrlCheckedResult
import com.galrifen.player.helper.DownloadPathHelper
import com.galrifen.player.utils.ext.CheckResultCallback
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoParseInfoVM(context: Context) : AndroidViewModel(context) {

    companion object

    /**
     * Jobs for checks whose callback has not come yet, keyed by fid.
     */
    @JvmField
    val jobMap = HashMap<String, Job>()
    /**
     * Finished check results keyed by fid; a later result for the same fid overwrites the earlier
     * one.
     */
    val resultMap = HashMap<String, UrlCheckedResult>()

    var defaultDir: String? = null

    var selectedParseFile: VideoParseFile? = null

    fun cancelAllJob() {
        jobMap.values.forEach { it.cancel() }
    }

    fun initData(videoParseInfo: VideoParseInfo) {
        viewModelScope.launch {
            // The folder is looked up on the IO dispatcher only while defaultDir is null, so later
            // calls reuse the stored value or one set through updateFolderName.
            if (defaultDir == null) {
                defaultDir = withContext(Dispatchers.IO) {
                    DownloadPathHelper.getDownloadPath(context)
                }
            }
            updateFolderName(defaultDir!!)
            setBindingValue("_data_cover",videoParseInfo.picDefault)
            fireEvent("_data_title",videoParseInfo.title)
            // The first parsed file starts out selected.
            selectedParseFile = videoParseInfo.files[0]
            videoParseInfo.files.forEachIndexed { index, file ->
                val fid = file.fid
                val headers = HashMap<String, String>()
                // A header is added only when its value is non-null and non-empty, so absent
                // values send no header at all.
                videoParseInfo.cookie?.let { if (it.isNotEmpty()) headers["Cookie"] = it }
                file.referer?.let { if (it.isNotEmpty()) headers["Referer"] = it }
                file.userAgent?.let { if (it.isNotEmpty()) headers["User-Agent"] = it }
                file.referer?.let { if (it.isNotEmpty()) headers["referer"] = it }
                val job = DownloadManager.instance.checkUrl(
                    DownloadUrl(file.url, headers = headers),
                    CheckResultCallback {
                        jobMap.remove(file.fid)
                        resultMap[file.fid] = it
                        c.logInfo("VideoParseInfoDialog", "file=$videoParseInfo")
                        fireEvent("_event_item_update", index)
                    })
                jobMap[fid] = job
            }
            setBindingValue("_data_list", videoParseInfo.files)
        }
    }

    //是否支持下载
    fun isSupportDownload(
        extension: String,
        contentType: String?,
        accepts: List<String> = listOf("video", "audio", "image")
    ): Boolean {
        // A non-empty extension takes priority over contentType, which is used only when the
        // extension is empty. For example, "MP4" is lowercased to "mp4", looked up as "video/mp4"
        // and matches "video".
        val mimeTypeFromExt = if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
        } else {
            contentType
        }
        return if (mimeTypeFromExt != null) {
            // Matching is by substring, so "audio/mpeg" passes the default list, while a type such
            // as "application/json" passes none of its entries.
            accepts.any { mimeTypeFromExt.contains(it) }
        } else false
    }

    fun isSupportPlay(
        extension: String,
        contentType: String?,
        accepts: List<String> = listOf("video", "audio", "image")
    ): Boolean {
        // "m3u8" counts as playable without any MIME lookup; every other extension falls through
        // to the download rule.
        if (extension == "m3u8") return true
        return isSupportDownload(extension, contentType, accepts)
    }

    fun updateFolderName(path: String) {
        defaultDir = path
        setBindingValue("_data_folder", "Path: ${DownloadPathHelper.toDisplayPath(defaultDir!!, context)}")
    }
}
