/*
 * Downloads an update APK through the system DownloadManager into the app's external files
 * directory and reports the outcome through the callback given to setCallback. A local path goes
 * to onOpen on success, or when the file already exists; a message goes to onShare on failure.
 * setCallback must be called before startPublish, because the existing-file path reads the
 * callback immediately. A receiver registered on the application context waits for the completion
 * broadcast for this download's id and then unregisters itself.
 */
package com.galrifen.up.impl

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.MimeTypeMap
import com.veltetor.videoplaymd.R
import com.galrifen.up.bean.DownloadInfo
import com.galrifen.up.publish.option.PublishActionHandler
import java.io.File

class DefaultDownloaderImpl: PublishActionHandler {

    /**
     * lateinit, so any use before setCallback throws UninitializedPropertyAccessException.
     */
    private lateinit var downloadCb: PublishActionHandler.PublishActionCallback

    override fun setCallback(cb: PublishActionHandler.PublishActionCallback) {
        this.downloadCb = cb
    }

    override fun startPublish(context: Context, downloadInfo: DownloadInfo) {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The name depends only on verName. For example, "2.1" gives upgrade_2.1.apk, so a later
        // call for the same version name finds that file.
        val file = File(context.getExternalFilesDir(null), "upgrade_${downloadInfo.verName}.apk")
        // An existing file is handed to onOpen as it is, with no download and no status query.
        if (file.exists()) {
            val filePath = file.path
            downloadCb.onOpen(context, filePath)
            return
        }
        val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(downloadInfo.url))
        request.setTitle(context.getString(R.string.ap))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The MIME type comes from the URL's extension; a URL ending in .apk yields the type
        // registered for apk, if any.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadInfo.url)))
        request.setDestinationUri(Uri.fromFile(file))
        val downLoadId = dm.enqueue(request)

        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        val appContext = context.applicationContext
        // Registered on the application context so it is not tied to the caller's context, which
        // may be short-lived.
        appContext.registerReceiver(object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                val manager: DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                    val receiveId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                    // Completion broadcasts arrive for every download; others are ignored and the
                    // receiver stays registered until this id arrives.
                    if (receiveId == downLoadId) {
                        appContext.unregisterReceiver(this)
                        val query = DownloadManager.Query()
                        query.setFilterById(downLoadId)
                        manager.query(query).use { c ->
                        if (c.moveToFirst()) {
                            // Reads only the first row, which matches the single id filtered on;
                            // an empty cursor reports nothing.
                            val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            when (status) {
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    val fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                                    // COLUMN_LOCAL_URI holds a URI string, so its path part is
                                    // taken; a null path goes to onShare with the raw URI.
                                    val filePath = Uri.parse(fileUri).path
                                    if (filePath != null) {
                                        downloadCb.onOpen(context, filePath)
                                    } else {
                                        downloadCb.onShare(context, "download success but file path is empty $fileUri")
                                    }
                                }
                                else -> {
                                    // Any status other than STATUS_SUCCESSFUL is reported with the
                                    // COLUMN_REASON code.
                                    val errorCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))
                                    downloadCb.onShare(context, "download http error code $errorCode")
                                }
                            }
                        }
                        }
                    }
                }
            }
        }, intentFilter)
    }
}
