package com.galrifen.base.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentSender
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.xscoped.ActivityResultFragment
import com.galrifen.feature.xscoped.ActivityResultListener
import com.galrifen.md.utils.MapIoObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.suspendCoroutine

object CommonUtils {

    /** Request cache settings of the one-off posts (activation, logs, danmaku): no cached answer, always sent. */
    @JvmStatic
    fun createHttpClientConfig() = com.galrifen.network.okhttp.CacheOptions().apply { noStore = true }

    @JvmStatic
    fun log(msg: String) = Log.i("CommonUtils", msg)

    @Volatile
    private var ffmpegRunning = false

    /** Whether an ffmpeg command line is running: one runs at a time. */
    @JvmStatic
    fun isFfmpegRunning() = ffmpegRunning

    /**
     * Runs an ffmpeg command line through the ffmpeg split's FFmpegHandler, which reports progress against totalSize
     * to listener, and returns ffmpeg's exit code (0 is success). Throws when the split is not installed.
     */
    @JvmStatic
    fun executeFFmpeg(context: Context, listener: com.galrifen.bpl.common.listener.ProgressListener?, cmds: Array<String?>, totalSize: Long): Int {
        val handler = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler")
        val instance = handler.getMethod("getInstance").invoke(null)
        val execute = handler.getMethod("execute", Array<String>::class.java, Long::class.javaPrimitiveType,
            com.galrifen.bpl.common.listener.ProgressListener::class.java)
        ffmpegRunning = true
        try {
            return execute.invoke(instance, cmds, totalSize, listener) as Int
        } finally {
            ffmpegRunning = false
        }
    }

    /** Drops [paths] from the video library: files that are gone or moved away. */
    @JvmStatic
    fun saveVideoList(manager: com.galrifen.md.datamanager.impl.VideoDataManager, paths: List<String>) =
        manager.deleteByPaths(paths, null)

    /** The bytes that the library's videos under [path] take. */
    suspend fun getVideoListDefault(manager: com.galrifen.md.datamanager.impl.VideoDataManager, path: String?): Long =
        manager.calculateVideoSpace(path, false)

    /** Releases the ffmpeg split's FFmpegHandler after a command line; nothing when the split is not installed. */
    @JvmStatic
    fun releaseFFmpeg() {
        try {
            val handler = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler")
            handler.getMethod("release").invoke(handler.getMethod("getInstance").invoke(null))
        } catch (e: ClassNotFoundException) {
        } catch (e: Exception) {
            Log.e("CommonUtils", "releaseFFmpeg", e)
        }
        ffmpegRunning = false
    }

    /** Copies the audio that an encrypted video carries after its video part (plain bytes) to outPath. */
    @JvmStatic
    fun decryptAudio(context: Context?, index: com.galrifen.library.encrypt.EncryptIndex, videoPath: String, outPath: String): Boolean =
        try {
            java.io.RandomAccessFile(videoPath, "r").use { src ->
                java.io.FileOutputStream(outPath).use { out ->
                    src.seek(index.videoLen + index.encryptVideoLen)
                    val buf = ByteArray(64 * 1024)
                    var left = index.audioAddLen.toLong()
                    while (left > 0) {
                        val n = src.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                        if (n < 0) break
                        out.write(buf, 0, n)
                        left -= n
                    }
                    left == 0L
                }
            }
        } catch (e: Exception) {
            Log.e("CommonUtils", "decryptAudio", e)
            false
        }

    @JvmStatic
    fun logScopedInfo(msg: String) = Log.i("x_scoped", msg)

    @JvmStatic
    @JvmOverloads
    fun logScopedError(msg: String, e: Throwable? = null) = Log.e("x_scoped", msg, e)

    @JvmStatic
    fun logDownloadInfo(msg: String) = Log.i("download", msg)

    @JvmStatic
    fun logDownloadDebug(msg: String) = Log.d("download", msg)

    @JvmStatic
    fun logDownloadError(msg: String, e: Throwable?) = Log.e("download", msg, e)

    @JvmStatic
    @JvmOverloads
    fun logDownloadErrorDefault(msg: String, e: Throwable? = null, level: Int = 0) = Log.e("download", msg, e)

    @JvmStatic
    fun showToastText(context: Context?, text: String?) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, resId: Int) = showToastShort(context, resId)

    @JvmStatic
    fun showToastShort(context: Context?, resId: Int) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToastLong(context: Context?, resId: Int) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }

    /** "mm:ss" below an hour, "h:mm:ss" from an hour, for a time in milliseconds. */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val total = millis / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    @JvmStatic
    fun formatTime(millis: Long): String = formatDuration(millis)

    @JvmStatic
    @JvmOverloads
    fun formatDate(time: Long, pattern: String = "yyyy-MM-dd"): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    @JvmStatic
    fun formatDateTime(time: Long): String = formatDate(time, "yyyy-MM-dd HH:mm:ss")

    @JvmStatic
    fun isValidString(s: String?): Boolean = !s.isNullOrBlank()

    @JvmStatic
    fun isContentUri(path: String?): Boolean = path?.startsWith("content://") == true

    @JvmStatic
    fun isUriPath(path: String?): Boolean = isContentUri(path)

    @JvmStatic
    fun isDocumentUri(path: String?): Boolean {
        if (!isContentUri(path)) return false
        val uri = Uri.parse(path)
        return DocumentsContract.isDocumentUri(CommonEnv.getContext(), uri) || DocumentsContract.isTreeUri(uri)
    }

    /** On Android 11 and later without the all-files grant, files outside the app go through the system APIs. */
    @JvmStatic
    fun needsAllFilesAccess(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()

    @JvmStatic
    fun needAllFilesAccess(): Boolean = needsAllFilesAccess()

    @JvmStatic
    fun isExtAccessGranted(): Boolean = !needsAllFilesAccess()

    /** Android 11 and later without the all-files grant: the app's files reach shared storage through MediaStore's scoped writer. */
    @JvmStatic
    fun isScopedStorage(): Boolean = needsAllFilesAccess()

    @JvmStatic
    fun isScopedStorageEnabled(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()

    @JvmStatic
    fun toDocumentFile(uri: Uri): DocumentFile? {
        val context = CommonEnv.getContext()
        return if (DocumentsContract.isDocumentUri(context, uri)) DocumentFile.fromSingleUri(context, uri)
        else DocumentFile.fromTreeUri(context, uri)
    }

    @JvmStatic
    fun stringToDocumentFile(path: String?): DocumentFile? = if (isContentUri(path)) toDocumentFile(Uri.parse(path)) else null

    @JvmStatic
    fun getDocumentFile(path: String?): DocumentFile? = stringToDocumentFile(path)

    @JvmStatic
    fun deleteCompat(file: File, context: Context): Boolean =
        file.path.let { if (it.startsWith("content:/") && !it.startsWith("content://")) "content://" + it.removePrefix("content:/") else it }.let { path ->
            if (isDocumentUri(path)) stringToDocumentFile(path)?.delete() == true
            else !file.exists() || file.delete()
        }

    @JvmStatic
    fun renameCompat(file: File, context: Context, dest: File): Boolean = file.renameTo(dest)

    @JvmStatic
    fun mkdirsCompat(dir: File, context: Context): Boolean = dir.isDirectory || dir.mkdirs()

    @JvmStatic
    fun mkdirs(dir: File, context: Context): Boolean = mkdirsCompat(dir, context)

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }

    @JvmStatic
    fun fileExists(file: File?): Boolean = file != null && file.exists()

    @JvmStatic
    fun isFileExists(file: File?): Boolean = fileExists(file)

    @JvmStatic
    fun isFileValid(file: File?): Boolean = file != null && file.isFile && file.length() > 0

    @JvmStatic
    fun isRegularFile(file: File?): Boolean = file != null && file.isFile

    /** A file not yet made can be written when its folder can. */
    @JvmStatic
    fun canWriteFile(path: String): Boolean = File(path).let { it.canWrite() || !it.exists() && it.parentFile?.canWrite() == true }

    /** The extension with its dot (".mp4"), or "" when the name has none. */
    @JvmStatic
    fun getFileExtension(path: String?): String {
        val name = path?.substringAfterLast('/') ?: return ""
        val dot = name.lastIndexOf('.')
        return if (dot >= 0) name.substring(dot) else ""
    }

    @JvmStatic
    fun isImageFile(path: String?): Boolean =
        getFileExtension(path).lowercase(Locale.ENGLISH) in setOf(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp")

    @JvmStatic
    fun copyFile(src: File, dest: File, overwrite: Boolean): Boolean =
        try {
            src.copyTo(dest, overwrite)
            true
        } catch (e: Exception) {
            false
        }

    @JvmStatic
    fun md5(data: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(data)

    @JvmStatic
    fun md5OfFile(file: File): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buf = ByteArray(8192)
            var n: Int
            while (input.read(buf).also { n = it } > 0) digest.update(buf, 0, n)
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }

    /** Copies until the end of input or until the scope is cancelled; true when all was copied. */
    @JvmStatic
    fun copyStreamWhileActive(
        scope: CoroutineScope, input: InputStream?, output: OutputStream, bufferSize: Int, progress: ((Long) -> Unit)?
    ): Boolean {
        if (input == null) return false
        input.use {
            output.use {
                val buf = ByteArray(bufferSize)
                var n: Int
                while (input.read(buf).also { n = it } >= 0) {
                    if (!scope.isActive) return false
                    output.write(buf, 0, n)
                    progress?.invoke(n.toLong())
                }
            }
        }
        return true
    }

    /** Copies to the end of input unless the calling coroutine is cancelled; progress gets the running count. */
    suspend fun copyStreamSuspend(input: InputStream, output: OutputStream, bufferSize: Int, progress: ((Long) -> Unit)?): Boolean =
        copyStreamWhileActive(CoroutineScope(kotlin.coroutines.coroutineContext), input, output, bufferSize,
            progress?.let { p -> var total = 0L; { n: Long -> total += n; p(total) } })

    /** Big-endian, as the encrypted headers store them. */
    @JvmStatic
    fun intToBytes(v: Int): ByteArray = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())

    @JvmStatic
    fun longToBytes(v: Long): ByteArray = ByteArray(8) { (v ushr (56 - 8 * it)).toByte() }

    @JvmStatic
    fun readInt(b: ByteArray): Int = readIntFromBytes(b)

    @JvmStatic
    fun readIntFromBytes(b: ByteArray): Int =
        (b[0].toInt() and 0xff shl 24) or (b[1].toInt() and 0xff shl 16) or (b[2].toInt() and 0xff shl 8) or (b[3].toInt() and 0xff)

    @JvmStatic
    fun bytesToUtf8(b: ByteArray, off: Int, len: Int): String = String(b, off, len, Charsets.UTF_8)

    /** A copy of len bytes from off, or null when the range lies outside src. */
    @JvmStatic
    fun copyRange(src: ByteArray?, off: Int, len: Int): ByteArray? =
        if (src == null || off < 0 || len < 0 || off + len > src.size) null else src.copyOfRange(off, off + len)

    /** Reverses len bytes from off in place. */
    @JvmStatic
    fun reverseBytes(b: ByteArray, off: Int, len: Int) {
        var i = off
        var j = off + len - 1
        while (i < j) { val t = b[i]; b[i++] = b[j]; b[j--] = t }
    }

    @JvmStatic
    fun openInputStream2(file: File?, doc: DocumentFile?): InputStream? =
        if (doc != null) CommonEnv.getContext().contentResolver.openInputStream(doc.uri)
        else file?.let { FileInputStream(it) }

    @JvmStatic
    fun <T> safeForEach(list: List<T>, action: (T) -> Unit) {
        for (item in ArrayList(list)) {
            try {
                action(item)
            } catch (e: Exception) {
                Log.e("CommonUtils", "safeForEach", e)
            }
        }
    }

    /** True as soon as one item answers true. */
    @JvmStatic
    fun <T> safeAnyMatch(list: List<T>, predicate: (T) -> Boolean): Boolean {
        for (item in ArrayList(list)) {
            try {
                if (predicate(item)) return true
            } catch (e: Exception) {
                Log.e("CommonUtils", "safeAnyMatch", e)
            }
        }
        return false
    }

    /** The first non-null answer of the items. */
    @JvmStatic
    fun <T, R> safeFirstResult(list: List<T>, getter: (T) -> R?): R? {
        for (item in ArrayList(list)) {
            try {
                getter(item)?.let { return it }
            } catch (e: Exception) {
                Log.e("CommonUtils", "safeFirstResult", e)
            }
        }
        return null
    }

    @JvmStatic
    fun <T> splitList(list: List<T>, size: Int): List<List<T>> = list.chunked(size)

    @JvmStatic
    fun <T> splitListCopy(list: List<T>, size: Int): List<List<T>> = list.chunked(size)

    @JvmStatic
    fun getUriHost(url: String?): String = try {
        Uri.parse(url).host ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getHeaderIgnoreCase(headers: Map<String, *>?, name: String): String? {
        val value = headers?.entries?.firstOrNull { it.key.equals(name, true) }?.value
        return if (value is List<*>) value.firstOrNull()?.toString() else value?.toString()
    }

    private val youtubeId = Regex("(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})")

    @JvmStatic
    fun extractYoutubeId(url: String?): String? = url?.let { youtubeId.find(it)?.groupValues?.get(1) }

    @JvmStatic
    fun isYouTubeUrl(url: String?): Boolean = url?.contains("youtube.com/") == true

    @JvmStatic
    fun isYouTubeShortUrl(url: String?): Boolean = url?.contains("youtu.be/") == true

    @JvmStatic
    fun getThumbnailUrl(id: String?): String = "https://i.ytimg.com/vi/$id/mqdefault.jpg"

    @JvmStatic
    fun getYoutubeCover(id: String?): String = "https://i.ytimg.com/vi/$id/hqdefault.jpg"

    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    @JvmStatic
    fun clearClickListeners(view: View) {
        view.setOnClickListener(null)
        view.setOnLongClickListener(null)
        view.isClickable = false
    }

    @JvmStatic
    /** Launches the sender through the activity's result fragment; true when the user accepted. */
    suspend fun startIntentSenderForResult(activity: FragmentActivity, sender: IntentSender): Boolean =
        suspendCoroutine<Pair<Boolean, Intent?>> { getOrCreateFragment(activity).startActivityForResult(sender, ActivityResultListener(it)) }.first

    fun getOrCreateFragment(activity: FragmentActivity): ActivityResultFragment {
        val manager = activity.supportFragmentManager
        return manager.findFragmentByTag("ActivityResultFragment") as? ActivityResultFragment
            ?: ActivityResultFragment().also { manager.beginTransaction().add(it, "ActivityResultFragment").commitNow() }
    }

    @JvmStatic
    fun scanMediaFile(context: Context, file: File) = scanFileWithListener(context, file.absolutePath, null)

    @JvmStatic
    fun notifyMediaScanner(context: Context, file: File) = scanMediaFile(context, file)

    @JvmStatic
    fun scanFileWithListener(context: Context, path: String, listener: MediaScannerConnection.OnScanCompletedListener?) =
        MediaScannerConnection.scanFile(context, arrayOf(path), null, listener)

    /**
     * Splits items into those whose path is not stored yet (first) and those already stored
     * (second); findExisting gets the paths in chunks of 20 and returns the stored ones.
     */
    fun <T> partitionByPath(items: List<T>, getPath: (T) -> String, findExisting: (List<String>) -> List<String>): Pair<List<T>, List<T>> {
        // The DAOs match LOWER(path), so paths are looked up and compared lowercased.
        val paths = items.map { getPath(it).lowercase(Locale.ENGLISH) }
        val existing = paths.chunked(20).flatMapTo(HashSet()) { findExisting(it).map { p -> p.lowercase(Locale.ENGLISH) } }
        val (fresh, stored) = items.indices.partition { paths[it] !in existing }
        return Pair(fresh.map { items[it] }, stored.map { items[it] })
    }

    /** Sends the "play_end" event of a playback: where it came from, and where it stopped. */
    @JvmStatic
    fun reportPlayEnd(params: com.galrifen.pl.publish.PublishParams.PlayStartParams, manager: com.galrifen.pl.publish.MediaPlayerManager) =
        playEvent("play_end", params, manager)

    /** Sends the "play_error" event of a playback. */
    @JvmStatic
    fun reportPlayError(params: com.galrifen.pl.publish.PublishParams.PlayStartParams, manager: com.galrifen.pl.publish.MediaPlayerManager) =
        playEvent("play_error", params, manager)

    /** Sends the "play_succ" event once a playback is ready. */
    @JvmStatic
    fun reportPlayReady(params: com.galrifen.pl.publish.PublishParams.PlayStartParams, manager: com.galrifen.pl.publish.MediaPlayerManager) =
        playEvent("play_succ", params, manager)

    private fun playEvent(name: String, params: com.galrifen.pl.publish.PublishParams.PlayStartParams, manager: com.galrifen.pl.publish.MediaPlayerManager) {
        com.galrifen.feature.base.publish.PublishHostLocator.getHostBuilder(name)
            .put("type", params.type).put("from", params.from).put("referer", params.referer)
            .put("position", manager.getCurrentPosition().toString()).put("duration", manager.getDuration().toString())
            .build()
    }

    /** Maps each value of source on the media scope; only the latest of quick results may arrive. */
    fun <T, R> mapLiveDataIO(source: LiveData<T>, mapper: (T) -> R): LiveData<R> =
        MediatorLiveData<R>().apply { addSource(source, MapIoObserver(this, mapper)) }
    /** A torrent file's path on disk: the real path saved for its index, else under the task's resolved directory. */
    fun getTaskFilePath(file: com.galrifen.dl.publish.BtFile, info: com.galrifen.dl.db.DbDownloadInfo): String =
        extInfoMap(info)["scope_storage_real_path${file.index}"] ?: File(info.resolvedFileDir, file.filePath).absolutePath

    /** getTaskFilePath for a live task: the real path saved for the file's index, else under the task's directory. */
    fun getTaskFilePathFromInfo(file: com.galrifen.dl.publish.BtFile, info: com.galrifen.dl.publish.TaskInfo): String =
        info.extInfoMap?.get("scope_storage_real_path${file.index}") ?: File(info.filePath, file.filePath).absolutePath

    /** Records a torrent file's real path in the task's ext info, under "scope_storage_real_path<index>". */
    fun saveRealPath(info: com.galrifen.dl.db.DbDownloadInfo, index: Int, path: String) {
        info.extInfoData = com.galrifen.base.utils.GsonUtils.gson.toJson(extInfoMap(info).apply { put("scope_storage_real_path$index", path) })
    }

    private fun extInfoMap(info: com.galrifen.dl.db.DbDownloadInfo): MutableMap<String, String> =
        if (info.extInfoData.isNullOrEmpty()) mutableMapOf()
        else com.galrifen.base.utils.GsonUtils.gson.fromJson(info.extInfoData, object : com.google.gson.reflect.TypeToken<MutableMap<String, String>>() {}.type)
    /**
     * Pads a player bar by the system bars (and cut-out) on the sides that sides flags: 1 left,
     * 2 top, 4 right, 8 bottom (7 a top bar, 13 a bottom bar, 5 a side column).
     */
    @JvmStatic
    fun applyInsets(view: View?, sides: Int) {
        view ?: return
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(
                androidx.core.view.WindowInsetsCompat.Type.systemBars() or androidx.core.view.WindowInsetsCompat.Type.displayCutout()
            )
            v.setPadding(
                left + if (sides and 1 != 0) bars.left else 0,
                top + if (sides and 2 != 0) bars.top else 0,
                right + if (sides and 4 != 0) bars.right else 0,
                bottom + if (sides and 8 != 0) bars.bottom else 0
            )
            insets
        }
    }

    /** The loading placeholder that the debug screen sets once, kept for the app's run. */
    @JvmStatic
    var loadingDialog: com.galrifen.feature.base.publish.ui.loading.LoadingPlaceholder? = null

    /** Sends the "audio_detach" event as a conversion to audio starts: type 1 MediaCodec, 2 ffmpeg. */
    @JvmStatic
    fun reportAudioDetach(videoPath: String?, resultPath: String?, context: Context?, type: Int) {
        com.galrifen.feature.base.publish.PublishHostLocator.getHostBuilder("audio_detach")
            .put("type", type.toString()).put("from", getFileExtension(videoPath)).put("referer", getFileExtension(resultPath))
            .build()
    }

    /** The type name a playback reports: "audio" when a video plays as audio. */
    @JvmStatic
    fun videoTypeName(videoToAudio: Boolean): String = if (videoToAudio) "audio" else "video"

    /** The library's video at path, with its detail, or null when the library has none. */
    @JvmStatic
    fun getVideoInfo(manager: com.galrifen.md.datamanager.impl.VideoDataManager, path: String) =
        manager.queryAndDetailVideoInfoByPath(path)

    /** The library's video at path, added to the library first when it has none. */
    @JvmStatic
    fun queryVideoInfo(manager: com.galrifen.md.datamanager.impl.VideoDataManager, path: String) =
        manager.selectOrAddVideoInfoByPath(path, null)

    /** Looks up (or adds) the video at path, scanning it into the media store when scanMedia is set. */
    @JvmStatic
    fun queryVideoInfoDefault(manager: com.galrifen.md.datamanager.impl.VideoDataManager, path: String, scanMedia: Boolean) =
        manager.selectVideoInfoByPath(path, scanMedia, null)

    /** The path of a download's file: its resolved folder and its name. */
    @JvmStatic
    fun getTaskDirPath(task: com.galrifen.dl.publish.TaskInfo): String = File(task.filePath, task.fileName).absolutePath

    /** The start parameters a video playback hands its player manager: its source, page and file. */
    @JvmStatic
    fun toMediaSource(params: com.galrifen.pl.ui.publish.PlayerUiParams): com.galrifen.pl.publish.PublishParams.PlayStartParams =
        com.galrifen.pl.publish.PublishParams.PlayStartParams(com.galrifen.pl.publish.PublishParams.PlayStartParamsBuilder().apply {
            type = "video"
            from = params.from
            referer = params.playerVideoInfo?.getPageUrl()
            url = params.playerVideoInfo?.videoInfo?.path
            startTime = android.os.SystemClock.elapsedRealtime()
        })

    /** Sends the "play_duration" event as a playback ends, with why it ended ("complete", "normal"). */
    @JvmStatic
    fun reportDurationStat(params: com.galrifen.pl.ui.publish.PlayerUiParams?, manager: com.galrifen.pl.publish.MediaPlayerManager?, reason: String) {
        if (params == null || manager == null) return
        com.galrifen.feature.base.publish.PublishHostLocator.getHostBuilder("play_duration")
            .put("from", params.from).put("reason", reason).put("position", manager.getCurrentPosition().toString())
            .put("duration", manager.getDuration().toString()).build()
    }

    /** Counts a video play: the "video_play" event with the player core that plays it. */
    @JvmStatic
    fun reportVideoPlayCount(params: com.galrifen.pl.ui.publish.PlayerUiParams?, manager: com.galrifen.pl.publish.MediaPlayerManager?) {
        if (params == null || manager == null) return
        com.galrifen.feature.base.publish.PublishHostLocator.getHostBuilder("video_play")
            .put("from", params.from).put("type", manager.getPlayerType().toString()).build()
    }

    /** Sends the "play_decode" event as a playback (re)starts: its source and the decoder the core chose. */
    @JvmStatic
    fun reportDecodeStat(start: com.galrifen.pl.publish.PublishParams.PlayStartParams, manager: com.galrifen.pl.publish.MediaPlayerManager?) {
        if (manager == null) return
        com.galrifen.feature.base.publish.PublishHostLocator.getHostBuilder("play_decode")
            .put("from", start.from).put("decoder", manager.getDecoderType().toString()).build()
    }

    /**
     * Encrypts a finished download in place (the layout the decryption data sources read): the file's first bytes, as
     * many as the ad video (options.thumbPath) holds, go ciphered after its end, then the separate stream of videoPath,
     * a frame of the video as thumbnail and the tail index; last the ad overwrites the head. Stops at the first step
     * that fails and returns its result; "encrypt_success" when all pass.
     */
    @JvmStatic
    fun encryptVideoFile(options: com.galrifen.library.encrypt.encryption.EncryptOptions): com.galrifen.library.encrypt.encryption.EncryptResult {
        val p = com.galrifen.library.encrypt.encryption.EncryptProcessor(options)
        val o = p.options
        val index = com.galrifen.library.encrypt.EncryptIndex()
        p.index = index
        try {
            File(o.thumbPath).copyTo(File(p.adFilePath), true)
            val headLen = minOf(File(p.adFilePath).length(), o.startOffset).toInt()
            index.apply {
                videoLen = o.startOffset; encryptVideoLen = headLen; adLen = headLen; encryptVersion = p.encryptVersion
                originalPath = o.encryptPath; videoPath = o.videoPath; videoMimeType = o.videoMimeType; appVersion = o.appVersion
                appChannel = o.appChannel; appName = o.appName; videoSource = o.videoSource; encryptTime = System.currentTimeMillis().toString()
            }
            p.readEncryptHeader()
            android.media.MediaMetadataRetriever().run {
                try { setDataSource(o.encryptPath); getFrameAtTime() } catch (e: Exception) { null } finally { release() }
            }.let { frame -> java.io.FileOutputStream(p.thumbnailFilePath).use { frame?.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it) } }
            p.openEncryptFile()
            val head = ByteArray(headLen)
            p.encryptFile.seek(0)
            var read = 0
            while (read < headLen) read += p.encryptFile.read(head, read, headLen - read).takeIf { it > 0 } ?: break
            com.didiglobal.booster.instrument.sharedpreferences.io.b.decrypt(index, head, 0, headLen)
            p.encryptFile.seek(o.startOffset)
            p.encryptFile.write(head, 0, headLen)
            index.state = 1
            o.videoPath?.takeIf { File(it).exists() }?.let { path ->
                val buffer = ByteArray(8 * 1024)
                var total = 0
                FileInputStream(path).use { input ->
                    while (true) {
                        val n = input.read(buffer).takeIf { it > 0 } ?: break
                        p.encryptFile.write(buffer, 0, n)
                        total += n
                    }
                }
                index.audioAddLen = total
                index.audioPath = path
            }
            index.state = 2
        } catch (e: Exception) {
            p.closeEncryptFile()
            return p.buildFailure(100, android.util.Log.getStackTraceString(e))
        }
        for (step in listOf(p::encryptThumbnail, p::encryptIndexPayload, p::encryptAdVideo)) {
            val result = step()
            if (!p.isSuccess(result)) return result.also { p.closeEncryptFile() }
        }
        p.closeEncryptFile()
        return p.buildFailure(0, "encrypt_success")
    }
}
