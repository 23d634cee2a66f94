/*
 * Finds status videos in the two WhatsApp status folders, on primary storage and on a second
 * storage volume, turns them into VideoInfo records, and copies chosen ones into a Status Saver
 * folder. requestAllWhatsAppCacheVideo runs scanWhatsAppStatusVideo on the IO dispatcher and
 * reports the result through events and a bound list value. The copy target depends only on the
 * source file's modification time and extension, so isSaved and saveVideoToDownLoadPath agree on
 * where a given status lands. Sharing first tries an intent aimed at the WhatsApp package and
 * otherwise falls back to the app's ShareDialog.
 */
package com.galrifen.player.ui.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.base.log.VLog
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.utils.ShareDialog
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor context goes only to the base class; the context used in launchWhatsApp is the
 * property inherited from AndroidViewModel.
 */
class WhatsAppViewModel(context: Context) : AndroidViewModel(context) {

    /**
     * Accepts a writable directory other than the primary storage root. Write access is proven by
     * creating a test_<millis> subdirectory and deleting it at once. Any exception, a null file
     * included, yields false.
     */
    private fun checkPath(file: File?): Boolean {
        try {
            val externalPath = Environment.getExternalStorageDirectory().absolutePath
            val canonicalPath = file!!.canonicalPath
            if (externalPath != canonicalPath && file.isDirectory && file.canWrite()) {
                val dir = File(canonicalPath, "test_" + System.currentTimeMillis())
                if (dir.mkdirs()) {
                    dir.delete()
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @SuppressLint("SimpleDateFormat")
    private fun getStatusSavedFileName(otherVideoInfo: VideoInfo): String {
        // hh is the 12-hour clock field with no AM/PM marker, so a time of 15:04:05 is written as
        // 030405.
        val format = SimpleDateFormat("yyyyMMddhhmmss")
        val file = File(otherVideoInfo.path)
        // The name comes from the source file's last-modified time, not the current time, so the
        // same status file always maps to the same target name, and isSaved relies on this.
        return "Whatsapp_" + format.format(Date(file.lastModified())) + CommonUtils.getFileExtension(otherVideoInfo.path)
    }

    fun getSavedFilePath(otherVideoInfo: VideoInfo): String {
        // Example: with storage root /storage/emulated/0 the result is /storage/emulated/0/Status
        // Saver/Whatsapp_ followed by 14 digits and the extension.
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Status Saver" + File.separator + getStatusSavedFileName(otherVideoInfo)
    }

    /**
     * Reads the whole file as UTF-8 for the vold.fstab parse below. Any failure is printed and
     * yields an empty string; the stream is closed in finally either way.
     */
    private fun readFile(s: String): String {
        val file = File(s)
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            val data = ByteArray(fis.available())
            fis.read(data)
            return String(data, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return ""
    }

    /**
     * Returns the root of a second storage volume, or null. From KitKat on it uses the app's
     * external files directories; below KitKat it parses /etc/vold.fstab.
     */
    fun getExSDCardPath(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val externalFilesDirs = QuantumApplication.instance!!.getExternalFilesDirs(null)
                // Only exactly two volumes are handled; any other count falls through to the final
                // return null.
                if (externalFilesDirs.size == 2) {
                    val externalFilesDir = QuantumApplication.instance!!.getExternalFilesDir(null)
                    val s = externalFilesDir?.path
                    // The entry that is not the primary app files directory is taken, and its
                    // app-specific part is cut off so that the root of the other volume is returned.
                    if (externalFilesDirs[0].path == null || externalFilesDirs[0].path == s) {
                        if (externalFilesDirs[1] != null) {

                            // Example: /storage/1234-5678/Android/data/<package>/files becomes
                            // /storage/1234-5678.
                            return externalFilesDirs[1].path.substringBefore(File.separator + "Android" + File.separator + "data" + File.separator)
                        }
                        return null
                    }
                    // Entry 0 differs from the primary app directory here, so entry 0 is the
                    // secondary volume.
                    return externalFilesDirs[0].path.substringBefore(File.separator + "Android" + File.separator + "data" + File.separator)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            var exPath: String? = null
            try {
                var strings: Array<String>
                val sb = readFile("/etc/vold.fstab")
                // Tokens are split on single spaces. A token containing dev_mount is taken to be
                // followed by a label and then a mount point. For "dev_mount sdcard /mnt/sdcard
                // ...", the token two places later, /mnt/sdcard, is kept if it exists.
                strings = sb.split(" ".toRegex()).toTypedArray()
                val externalFilesDirs = ArrayList<String>()
                for (str in strings.indices) {
                    if (strings[str].contains("dev_mount") && File(strings[str + 2]).exists()) {
                        externalFilesDirs.add(strings[str + 2])
                    }
                }
                // Each candidate that passes checkPath overwrites exPath, so the last passing
                // mount point in file order is returned.
                for (str2 in externalFilesDirs) {
                    val file = File(str2)
                    if (checkPath(file)) {
                        exPath = file.canonicalPath
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return exPath
        }
        return null
    }


    /**
     * Runs the full volume lookup again on each call, and an empty path counts as no card.
     */
    fun isHaveExSDCard(): Boolean {
        val exSDCardPath = getExSDCardPath()
        return exSDCardPath != null && exSDCardPath != ""
    }

    /**
     * True when the Status Saver copy named from this video's path and modification time already
     * exists.
     */
    fun isSaved(videoInfo: VideoInfo): Boolean {
        val savePath = getSavedFilePath(videoInfo)
        return CommonUtils.fileExists(if (savePath.isNullOrBlank()) null else File(savePath))
    }


    fun requestAllWhatsAppCacheVideo() {
        // Launched on viewModelScope, so the job is cancelled with the view model; the scan itself
        // switches to Dispatchers.IO.
        viewModelScope.launch {

            var list = scanWhatsAppStatusVideo()
            if (list.isNotEmpty()) {
                // The event is fired before the list value is set. An empty scan never calls
                // setBindingValue, so this code does not replace the previously bound list.
                fireEvent("list_data_not_empty")
                setBindingValue("list_data", list)
            } else {
                fireEvent("list_data_empty")
            }
        }
    }

    /**
     * Copies the status file to getSavedFilePath on the IO dispatcher. The result is true only
     * when copyFile reports success and none of the following steps throws.
     */
    @SuppressLint("CheckResult")
    suspend fun saveVideoToDownLoadPath(b: VideoInfo): Boolean {
        // Errors are logged, and false tells the caller that the copy failed.
        return withContext(Dispatchers.IO) {
            try {
                val savePath = getSavedFilePath(b)
                // A false from copyFile returns at once, before the timestamp update and both
                // scans.
                if (!CommonUtils.copyFile(File(b.path), File(savePath), false)) return@withContext false
                //更新File的修改时间为当前时间
                val saveFile = File(savePath)
                saveFile.setLastModified(System.currentTimeMillis())
                //更新扫描文件
                CommonUtils.scanMediaFile(QuantumApplication.instance!!, saveFile)
                // This second scan registers MediaScanListener, which, when the scan completes,
                // loads the new file's VideoInfo through VideoDataManager.
                CommonUtils.scanFileWithListener(QuantumApplication.instance!!, savePath, MediaScanListener)
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

        }
    }


    /**
     * Matches by case-sensitive suffix: clip.mp4 passes but clip.MP4 does not. Of the listed
     * extensions, only .VOB also appears in upper case. Null or empty names give false.
     */
    fun isVideo(fileName: String?): Boolean {
        if (TextUtils.isEmpty(fileName)) {
            return false
        }
        return (fileName!!.endsWith(".avi") || fileName.endsWith(".asf") || fileName.endsWith(".divx") || fileName.endsWith(".dvr-ms") || fileName.endsWith(".f4v") || fileName.endsWith(
                ".flv"
        ) || fileName.endsWith(".m3u8") || fileName.endsWith(".m4v") || fileName.endsWith(".mkv") || fileName.endsWith(".mp4") || fileName.endsWith(
                ".mpeg"
        ) || fileName.endsWith(".mpg") || fileName.endsWith(".mov") || fileName.endsWith(".mts") || fileName.endsWith(".ogm") || fileName.endsWith(
                ".rm"
        ) || fileName.endsWith(".rmvb") || fileName.endsWith(".ts") || fileName.endsWith(".vdat") || fileName.endsWith(
                ".vob"
        ) || fileName.endsWith(".VOB") || fileName.endsWith(".webm") || fileName.endsWith(".wmv") || fileName.endsWith(".wtv") || fileName.endsWith(
                ".vid"
        ) || fileName.endsWith(".3gp"))

    }

    /**
     * Lists the top-level video files in each WHATSAPP_CACHE_DIRS folder, first under the primary
     * storage root and then under the second volume root. Each file for which
     * CommonUtils.queryVideoInfo returns a record is kept.
     */
    suspend fun scanWhatsAppStatusVideo(): List<VideoInfo> {
        return withContext(Dispatchers.IO) {
            //WhatsApp
            val cacheDirPathList = ArrayList<File>()
            val externalPath = Environment.getExternalStorageDirectory().absolutePath
            val videoFilter = FileFilter { file -> isVideo(file.name) }
            for (statusMediaFolderName in WHATSAPP_CACHE_DIRS) {
                val statusMediaPath = externalPath + File.separator + statusMediaFolderName
                val folder = File(statusMediaPath)
                if (folder.isDirectory && folder.exists() && CommonUtils.fileExists(folder)) {
                    // listFiles is not recursive, so videos in subfolders are not found. A null
                    // listing adds nothing.
                    val files = folder.listFiles(videoFilter)
                    if (files != null) {
                        cacheDirPathList.addAll(files.toList())
                    }
                }
            }
            //WhatsApp挂载卡
            if (isHaveExSDCard()) {
                for (statusMediaFolderName in WHATSAPP_CACHE_DIRS) {
                    // getExSDCardPath is evaluated again for each folder name.
                    val statusMediaPath = getExSDCardPath() + File.separator + statusMediaFolderName
                    val folder = File(statusMediaPath)
                    if (folder.isDirectory && folder.exists() && CommonUtils.fileExists(folder)) {
                        val files = folder.listFiles(videoFilter)
                        cacheDirPathList.addAll(files!!.toList())
                    }
                }
            }

            //将缓存文件创建为Video
            val videoList = ArrayList<VideoInfo>()
            for (file in cacheDirPathList) {
                // Files with no VideoInfo are dropped, and the output keeps the scan order above.
                var videoInfo = CommonUtils.queryVideoInfo(VideoDataManager, file.absolutePath) ?: continue
                videoList.add(videoInfo)
            }
            return@withContext videoList
        }


    }

    /**
     * Shares the file together with the text. If a WhatsApp activity accepts the intent, it is
     * sent directly or through a chooser; otherwise a ShareDialog is shown with a uri for the
     * file.
     */
    fun shareVideo(context: Context, filePath: String, text: String) {
        var shareIntent2 = Intent(Intent.ACTION_SEND)
        shareIntent2.setPackage("com.whatsapp")
        shareIntent2.setType("*/*")
        val file = File(filePath)
        // From Android N a FileProvider uri with authority <package>.swof_provider is used, and
        // getUriForFile throws unless that provider is declared and covers this path. Older
        // versions get a plain file uri.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(context, context.packageName + ".swof_provider", file) else Uri.parse("file://$file")
        shareIntent2.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent2.putExtra(Intent.EXTRA_TEXT, text)
        // The number of activities in the WhatsApp package that accept the intent picks the path:
        // more than 1 shows a chooser, exactly 1 starts it directly, and 0 falls through to the
        // dialog.
        val list = context.packageManager.queryIntentActivities(shareIntent2, PackageManager.GET_ACTIVITIES)
        val count = list?.size ?: 0
        try {
            if (count > 1) {
                shareIntent2 = Intent.createChooser(shareIntent2, "title")
                context.startActivity(shareIntent2)
                return
            } else if (count == 1) {
                context.startActivity(shareIntent2)
                return
            }
        } catch (e: ActivityNotFoundException) {
            return
        }

        // No app takes the intent: fall back to the share dialog
        val builder = ShareDialog.ShareBuilder((context as Activity?)!!)
        builder.setTitle(context.getString(R.string.share))
        builder.setType("video/*")
        builder.setText(text)

        // Resolve a media store uri for the file, falling back to a file:// uri
        val shareFile = File(filePath)
        var shareUri: Uri? = null
        // A missing file or a missing storage permission leaves shareUri null, and the dialog is
        // still built with that null data.
        if (!shareFile.exists()) {
            VLog.debugTagged("Share", "getFileUri file is null or not exists.")
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Below N a file uri is used directly, with no MediaStore lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                shareUri = Uri.fromFile(shareFile)
            } else {
                val shareType = if (TextUtils.isEmpty("video/*")) "*/*" else "video/*"
                when (shareType) {
                    "audio/*" -> {
                        val absolutePath = shareFile.absolutePath
                        val cursor: Cursor? = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_data=? ", arrayOf(absolutePath), null)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                val id = cursor.getInt(cursor.getColumnIndex("_id"))
                                shareUri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), "" + id)
                            }
                            cursor.close()
                        }
                        if (shareUri == null) {
                            val values = ContentValues()
                            values.put("_data", absolutePath)
                            shareUri = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
                        }
                    }
                    "*/*" -> {
                        val absolutePath = shareFile.absolutePath
                        val cursor: Cursor? = context.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_id"), "_data=? ", arrayOf(absolutePath), null)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                shareUri = MediaStore.Files.getContentUri("external", cursor.getInt(cursor.getColumnIndex("_id")).toLong())
                            }
                            cursor.close()
                        }
                    }
                    "video/*" -> {
                        val absolutePath = shareFile.absolutePath
                        val cursor: Cursor? = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_data=? ", arrayOf(absolutePath), null)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                val id = cursor.getInt(cursor.getColumnIndex("_id"))
                                shareUri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id)
                            }
                            cursor.close()
                        }
                        // If no row is found, one is inserted with only _data set, and the uri
                        // returned by insert is used; ContentResolver.insert may return null.
                        if (shareUri == null) {
                            val values = ContentValues()
                            values.put("_data", absolutePath)
                            shareUri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                        }
                    }
                    "image/*" -> {
                        val absolutePath = shareFile.absolutePath
                        val cursor: Cursor? = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_data=? ", arrayOf(absolutePath), null)
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                val id = cursor.getInt(cursor.getColumnIndex("_id"))
                                shareUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id)
                            }
                            cursor.close()
                        }
                        if (shareUri == null) {
                            val values = ContentValues()
                            values.put("_data", absolutePath)
                            shareUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        }
                    }
                    else -> shareUri = null
                }
            }
            if (shareUri == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        StrictMode::class.java.getDeclaredMethod("disableDeathOnFileUriExposure").invoke(null)
                    } catch (e: Exception) {
                        VLog.debugTagged("Share", Log.getStackTraceString(e))
                    }
                }
                shareUri = Uri.parse("file://" + shareFile.absolutePath)
            }
        } else {
            VLog.debugTagged("Share", "getFileUri miss WRITE_EXTERNAL_STORAGE permission.")
        }
        builder.setData(shareUri)
        builder.build().show()

    }

    /**
     * getApplicationInfo throws when the package is absent, which leaves isWhatsApp false and
     * shows the install toast. Otherwise the package's launch intent is started, and any failure
     * on that path is caught by the outer handler.
     */
    fun launchWhatsApp() {
        try {
            var isWhatsApp = false
            try {
                context.packageManager.getApplicationInfo("com.whatsapp", PackageManager.GET_UNINSTALLED_PACKAGES)
                isWhatsApp = true
            } catch (e: Exception) {

            }

            if (isWhatsApp) {
                val intent = context.packageManager.getLaunchIntentForPackage("com.whatsapp")
                context.startActivity(intent)
            } else {
                ToastUtils.showToastWithDuration(context.getString(R.string.install_whatsapp))
            }
        } catch (e: Exception) {
            c.logError(WhatsAppViewModel::class.java.simpleName, e.message, e)
        }

    }

    companion object {
        @JvmField
        val WHATSAPP_CACHE_DIRS = arrayOf("WhatsApp/Media/.Statuses/", "Android/media/com.whatsapp/WhatsApp/Media/.Statuses/")
    }


}
