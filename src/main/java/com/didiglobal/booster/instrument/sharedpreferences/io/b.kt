package com.didiglobal.booster.instrument.sharedpreferences.io

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.didiglobal.booster.instrument.c as cc
import com.galrifen.bs.AppGlobals
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.publish.AttachmentUrl
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.extfile.ExtFileHelper
import com.euler.engine.EngineTool
import com.galrifen.library.encrypt.EncryptIndex
import com.galrifen.library.encrypt.EncryptIndexHelper
import com.galrifen.library.encrypt.decryption.XorCipher
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.pl.publish.PlayerManagerParams
import com.galrifen.skin.SkinCompatManager
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.galrifen.dl.publish.CheckResult
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.PublishConfig
import com.galrifen.pl.ui.utils.setPageUrl
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.ui.dialog.AddTaskDialog
import com.galrifen.player.ui.dialog.DialogAnimCallbacks
import com.galrifen.player.utils.ext.AddTaskCoroutine
import com.galrifen.player.utils.ext.openAudio
import com.galrifen.player.utils.ext.stringToMap
import com.veltetor.videoplaymd.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The R8-merged helper facade: called as `b.dpToPx(ctx, dp)` from Java and Kotlin. */
object b {
    private const val TAG = "AdMediator"

    private val prefs get() = AppGlobals.context.getSharedPreferences("player_preferences", Context.MODE_PRIVATE)

    // units and screen
    /** Decrypts len bytes of buf from off in place: the native engine from version 4, else the xor cipher. */
    @JvmStatic fun decrypt(index: EncryptIndex, buf: ByteArray, off: Int, len: Int) {
        if (index.encryptVersion >= 4) EngineTool.videoDataJni(buf, off, len, index.type, index.key)
        else XorCipher.xorWithSingleByte(buf, off, len)
    }
    @JvmStatic fun getEncryptIndex(path: String, ctx: Context): EncryptIndex? = EncryptIndexHelper.getEncryptIndex(path, false, ctx)
    @JvmStatic fun dpToPx(ctx: Context, dp: Float): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()
    @JvmStatic fun dpToPx(dp: Int): Int = dpToPx(AppGlobals.context, dp.toFloat())
    @JvmStatic fun getScreenWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels
    @JvmStatic fun getScreenHeight(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels
    @JvmStatic fun isRtl(ctx: Context): Boolean = ctx.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    // views
    @JvmStatic fun gone(view: View) { view.visibility = View.GONE }
    @JvmStatic fun show(view: View) { view.visibility = View.VISIBLE }
    @JvmStatic fun invisible(view: View) { view.visibility = View.INVISIBLE }
    @JvmStatic fun isNotNull(value: Any?): Boolean = value != null

    @JvmStatic @JvmOverloads
    fun setOnSafeClickListener(view: View, interval: Long = 500L, listener: (View) -> Unit) {
        view.setOnClickListener(object : View.OnClickListener {
            private var last = 0L
            override fun onClick(v: View) {
                val now = SystemClock.elapsedRealtime()
                if (now - last >= interval) {
                    last = now
                    listener(v)
                }
            }
        })
    }

    /** The `setOnSafeClickListener$default` form: bit 1 of [mask] means the interval was left out. */
    @JvmStatic
    fun setOnSafeClickListener(view: View, interval: Long, listener: (View) -> Unit, mask: Int) = setOnSafeClickListener(view, if (mask and 1 != 0) 500L else interval, listener)

    /** Shows (VISIBLE) or hides (GONE, INVISIBLE) the system bars of the player activity. */
    @JvmStatic fun setSystemBarsVisibility(activity: Activity, visibility: Int) {
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView) ?: return
        if (visibility == View.VISIBLE) {
            controller.show(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.systemBarsBehavior = androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** Shows (VISIBLE) or hides (GONE, INVISIBLE) the status bar of a window. */
    @JvmStatic fun setStatusBarVisibility(window: Window, visibility: Int) {
        if (visibility == View.VISIBLE) window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Whether the window is full screen. */
    @JvmStatic fun isFullScreen(window: Window): Boolean = window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

    // context -> activity
    @JvmStatic fun getActivity(ctx: Context?): Activity? {
        var c = ctx
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
    @JvmStatic fun getFragmentActivity(ctx: Context?): FragmentActivity? = getActivity(ctx) as? FragmentActivity
    @JvmStatic fun getAppCompatActivity(ctx: Context?): AppCompatActivity? = getActivity(ctx) as? AppCompatActivity
    @JvmStatic fun getNavController(activity: Activity?): NavController? =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.firstOrNull { it is NavHostFragment }?.let { (it as NavHostFragment).navController }
    /** A dialog's scope (no dialog is a LifecycleOwner on appcompat 1.3): the main thread, cancelled when its window goes. */
    @JvmStatic fun lifecycleScope(dialog: android.app.Dialog): kotlinx.coroutines.CoroutineScope = kotlinx.coroutines.MainScope().also { scope ->
        dialog.window?.decorView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) { scope.coroutineContext[kotlinx.coroutines.Job]?.cancel() }
        })
    }

    // dialogs
    @JvmStatic @JvmOverloads
    fun showDialog(dialog: DialogFragment, ctx: Context?, tag: String? = null) {
        val fm = getFragmentActivity(ctx)?.supportFragmentManager ?: return
        if (!fm.isStateSaved && !dialog.isAdded) dialog.show(fm, tag)
    }
    /** The `showDialog$default` form: bit 2 of [mask] means the tag was left out. */
    @JvmStatic fun showDialog(dialog: DialogFragment, ctx: Context?, tag: String?, mask: Int) = showDialog(dialog, ctx, if (mask and 2 != 0) null else tag)
    @JvmStatic fun tryShowDialog(dialog: DialogFragment, ctx: Context?) = try { showDialog(dialog, ctx) } catch (e: IllegalStateException) { Log.w(TAG, "show dialog", e) }

    // logging
    @JvmStatic fun logDebug(msg: String?) { Log.d(TAG, msg ?: "") }

    // preferences
    @JvmStatic fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
    @JvmStatic fun putBoolean(key: String, value: Boolean) { prefs.edit().putBoolean(key, value).apply() }
    @JvmStatic fun getInt(key: String): Int = prefs.getInt(key, 0)

    /** Turns StrictMode on (detect all, log) when the debug switch "enable_strict_mode" is set. */
    @JvmStatic fun initStrictMode() {
        if (!prefs.getBoolean("enable_strict_mode", false)) return
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
    }

    /** Whether the app may read the videos in shared storage. */
    @JvmStatic fun hasStoragePermission(ctx: Context): Boolean = ctx.checkSelfPermission(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) android.Manifest.permission.READ_MEDIA_VIDEO else android.Manifest.permission.READ_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED

    /** Whether this is the app's main process. */
    @JvmStatic fun isMainProcess(ctx: Context): Boolean = cc.getProcessName() == ctx.packageName

    /** Sets this process's globals for the app's modules; a module application calls it once per process. */
    @JvmStatic fun initAppGlobals(ctx: Context) {
        AppGlobals.context = ctx.applicationContext ?: ctx
        AppGlobals.initialized = true
    }

    // download tasks
    /** Code of a MIME type: 1000 torrent, 1001 video (and HLS playlists), 1002 audio, 1004 image, 1003 anything else. */
    @JvmStatic fun getFileType(type: String?): Int {
        val t = type?.lowercase() ?: return 1003
        return when {
            t.contains("bittorrent") -> 1000
            t.startsWith("video/") || t.contains("mpegurl") -> 1001
            t.startsWith("audio/") -> 1002
            t.startsWith("image/") -> 1004
            else -> 1003
        }
    }

    /** The separate stream attached to a download URL (not an HLS segment, types 2 and 3). */
    @JvmStatic fun getAttachmentUrl(url: DownloadUrl): AttachmentUrl? = url.attachmentUrls?.firstOrNull { it.getType() != 2 && it.getType() != 3 }

    /** Whether a torrent file is fully downloaded. */
    @JvmStatic fun isDownloaded(btFile: BtFile): Boolean = btFile.fileSize > 0 && btFile.readyFileSize >= btFile.fileSize

    // network and app
    @JvmStatic fun isNetworkAvailable(ctx: Context?): Boolean {
        val cm = ctx?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
    @JvmStatic fun getNetworkType(ctx: Context?): String {
        val cm = ctx?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "no_net"
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "no_net"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
    @Suppress("DEPRECATION")
    @JvmStatic fun getVersionCode(ctx: Context): Int = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) { 0 }
    @JvmStatic fun isAppInstalled(ctx: Context?, pkg: String?): Boolean {
        if (ctx == null || pkg.isNullOrEmpty()) return false
        return try { ctx.packageManager.getPackageInfo(pkg, 0); true } catch (e: PackageManager.NameNotFoundException) { false }
    }
    @JvmStatic fun copyToClipboard(ctx: Context, text: String?) {
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }
    @SuppressLint("HardwareIds")
    @JvmStatic fun getAndroidId(): String = Settings.Secure.getString(AppGlobals.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    @JvmStatic fun readAsset(ctx: Context, assetName: String): String = try {
        ctx.assets.open(assetName).bufferedReader().use { it.readText() }
    } catch (e: Exception) { "" }

    // strings
    @JvmStatic fun isManufacturer(brand: String): Boolean = Build.MANUFACTURER.equals(brand, true)
    /** File name of a path. */
    @JvmStatic fun getFileName(path: String?): String = path?.substringAfterLast('/') ?: ""
    /** Lower-case extension of a file name or path, null when it has none. */
    @JvmStatic fun getExtension(name: String?): String? =
        name?.substringAfterLast('/')?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.isNotEmpty() }

    // referrer parsing
    @JvmStatic fun urlDecode(s: String): String = try { Uri.decode(s) } catch (e: Exception) { s }
    @JvmStatic fun isUrlEncoded(s: String?): Boolean = s != null && s.contains('%')
    @JvmStatic fun splitToMap(s: String, sep: Char, kv: Char, trim: Boolean, map: HashMap<String, String>): HashMap<String, String> {
        for (part in s.split(sep)) {
            val at = part.indexOf(kv)
            if (at <= 0) continue
            val k = part.substring(0, at)
            val value = part.substring(at + 1)
            if (trim) map[k.trim()] = value.trim() else map[k] = value
        }
        return map
    }
    @JvmStatic fun jsonToMap(json: String, trim: Boolean, map: HashMap<String, String>): HashMap<String, String> {
        try {
            val obj = JSONObject(json)
            for (k in obj.keys()) {
                val value = obj.optString(k)
                if (trim) map[k.trim()] = value.trim() else map[k] = value
            }
        } catch (e: Exception) {
            Log.w(TAG, "referrer json", e)
        }
        return map
    }

    // player switches (the "player_preferences" store)
    /** Whether the float button of the player was clicked once (its tip is then shown no more). */
    @JvmStatic fun hasClickedFloat(): Boolean = prefs.getBoolean("has_click_float", false)
    /** Whether the music (video to audio) button of the player was clicked once. */
    @JvmStatic fun hasClickedMusic(): Boolean = prefs.getBoolean("has_click_music", false)
    /** How often the download-music button was clicked (the player counts it up to 2). */
    @JvmStatic fun getDownloadMusicClickCount(): Int = prefs.getInt("click_download_music_count", 0)
    /** Float play on leaving the player: the settings switch is on and the overlay permission still granted. */
    @JvmStatic fun isFloatPlayEnabled(): Boolean =
        getBoolean("sw_floting_play", false) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppGlobals.context))
    @JvmStatic fun setCompact(compact: Boolean) = putBoolean("compact", compact)
    /** The dark skin is on (dark navigation bars and dialogs). */
    @JvmStatic fun isDarkSkin(): Boolean = SkinCompatManager.getInstance().isDarkSkin
    /** A skin other than the default one is chosen. */
    @JvmStatic fun isSkinSelected(): Boolean = !SkinCompatManager.getInstance().isDefaultSkin
    /** Notifications of one kind are bundled in a group (Android 7 and later). */
    @JvmStatic fun isNotificationGroupSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Whether [path] lies on a removable drive that is no longer among the mounted [drives] (their roots or managers). */
    @JvmStatic fun isOnRemovedDrive(path: String?, drives: List<*>): Boolean {
        if (path.isNullOrEmpty() || !path.startsWith("/storage/") || path.startsWith("/storage/emulated/") ||
            path.startsWith("/storage/self/")) return false
        return drives.none { d ->
            val root = if (d is PendriveManager) d.path else (d as? String)
            !root.isNullOrEmpty() && (path == root || path.startsWith(root.trimEnd('/') + "/"))
        }
    }

    // download tasks
    /** The MIME type of a task: the server's, else the one of its file name's extension ("" when unknown). */
    @JvmStatic fun getMimeType(task: TaskInfo): String = task.mimeType.ifEmpty {
        getExtension(getFileName(task.fileName))?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) } ?: ""
    }
    /** The type code of a task's file (see [getFileType]). */
    @JvmStatic fun getFileType(task: TaskInfo): Int = getFileType(getMimeType(task))
    /** Opens a downloaded file of another kind (not video or audio) in an app that views its MIME type. */
    @JvmStatic fun openFile(path: String, mimeType: String?) {
        val ctx = AppGlobals.context
        try {
            val uri = androidx.core.content.FileProvider.getUriForFile(ctx, ctx.packageName + ".fileProvider", File(path))
            ctx.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            Log.w(TAG, "open $path", e)
        }
    }
    /** Whether the task saves into the private (hidden) folder of the app, "/p/r/i/v/a/c/y/". */
    @JvmStatic fun isPrivateTask(task: TaskInfo): Boolean = task.fileDir.contains("/p/r/i/v/a/c/y")
    /**
     * After a local file was renamed (type 1001 video, 1002 audio, see [getFileType]), renames the finished download task
     * of that file, if there is one; a name given without extension keeps the file's.
     */
    @JvmStatic fun renameDownloadTask(oldPath: String, type: Int, newName: String) {
        val task = DownloadManager.getTasks().firstOrNull { File(it.fileDir, it.fileName).path == oldPath } ?: return
        val ext = File(oldPath).extension
        val name = if (newName.contains('.') || ext.isEmpty()) newName else "$newName.$ext"
        DownloadManager.updateTaskName(task.taskKey, name, when (type) {
            1001 -> com.galrifen.player.ui.dialog.IgnoreBooleanResult
            1002 -> com.galrifen.player.ui.dialog.IgnoreAudioRenameResult
            else -> com.galrifen.player.ui.dialog.IgnoreRenameResult
        })
    }

    // encrypted videos
    /** Whether the file at [path] is an encrypted video (it carries an encrypt index). */
    @JvmStatic fun isEncryptedVideo(path: String?, ctx: Context): Boolean = getEncryptIndex(path, false, ctx) != null
    @JvmStatic fun getEncryptIndex(path: String?, flag: Boolean, ctx: Context): EncryptIndex? =
        if (path.isNullOrEmpty()) null else EncryptIndexHelper.getEncryptIndex(path, flag, ctx)
    /** The encrypt index of a one-url player config, read once and kept in the config. */
    @JvmStatic fun getEncryptIndex(config: PlayerManagerParams.PlayerConfig, ctx: Context, flag: Boolean): EncryptIndex? {
        if (config.encryptIndex == null && config.urls?.size == 1) config.encryptIndex = getEncryptIndex(config.urls[0], flag, ctx)
        return config.encryptIndex
    }
    @JvmStatic fun getEncryptIndex(config: PlayerManagerParams.PlayerConfig, ctx: Context): EncryptIndex? = getEncryptIndex(config, ctx, false)
    /** The url under which the local decrypting server (port 59999) serves an encrypted file, as video or audio only. */
    @JvmStatic fun getDecryptUrl(path: String, pureAudio: Boolean): String =
        "http://127.0.0.1:59999/?type=decrypt&path=" + Uri.encode(path) + "&pure_audio_mode=" + (if (pureAudio) "1" else "0")
    /** Whether [file] lies in shared storage, on a storage card or in the download folder: the only places the local servers serve files from. */
    @JvmStatic fun isInMediaFolder(file: File): Boolean = file.canonicalFile.let { f ->
        (ExtFileHelper.getExternalRoots(AppGlobals.context).map { File(it) } + Environment.getExternalStorageDirectory() + DownloadConfig.getDownloadDir())
            .any { f.startsWith(it.canonicalFile) }
    }

    // play reports: (video, audio) of the urls of a player config; one url is the video, or the audio in pure audio mode
    @JvmStatic fun getPlayUrls(urls: Array<String>?, pureAudio: Boolean): android.util.Pair<String, String>? {
        if (urls.isNullOrEmpty()) return null
        val video = if (pureAudio && urls.size == 1) "" else urls[0]
        val audio = if (urls.size > 1) urls[1] else if (pureAudio) urls[0] else ""
        return android.util.Pair(video, audio)
    }
    /** The (video, audio) file extensions. */
    @JvmStatic fun getPlayUrlExtensions(urls: Array<String>?, pureAudio: Boolean): android.util.Pair<String, String>? =
        getPlayUrls(urls, pureAudio)?.let { android.util.Pair(getExtension(getFileName(it.first)) ?: "", getExtension(getFileName(it.second)) ?: "") }
    /** The (video, audio) file sizes in bytes, 0 for none. */
    @JvmStatic fun getPlayFileSizes(urls: Array<String>?, pureAudio: Boolean): android.util.Pair<Long, Long>? =
        getPlayUrls(urls, pureAudio)?.let { android.util.Pair(fileLength(it.first), fileLength(it.second)) }
    private fun fileLength(path: String): Long = if (path.isEmpty()) 0L else File(path).length()
    /** A new id for a play session. */
    @JvmStatic fun newPlaySessionId(ctx: Context, config: PlayerManagerParams.PlayerConfig): String = UUID.randomUUID().toString()

    // install info (channel data written into the installed APK)
    @JvmStatic fun getApkPath(): String = AppGlobals.context?.applicationInfo?.sourceDir ?: ""

    /** The zip comment of the APK at [path]. */
    @JvmStatic fun readZipComment(path: String): String = try {
        RandomAccessFile(path, "r").use { f ->
            val eocd = eocd(f)
            if (eocd < 0) "" else {
                f.seek(eocd + 20)
                val len = java.lang.Short.reverseBytes(f.readShort()).toInt() and 0xffff
                ByteArray(len).also { f.readFully(it) }.toString(Charsets.UTF_8)
            }
        }
    } catch (e: Exception) { "" }

    /** The extra info stored under id 0x71777777 in the APK Signing Block of [file]. */
    @JvmStatic fun readSigningBlockInfo(file: File): String = try {
        RandomAccessFile(file, "r").use { f ->
            val eocd = eocd(f)
            if (eocd < 0) return ""
            f.seek(eocd + 16)
            val cd = Integer.reverseBytes(f.readInt()).toLong() and 0xffffffffL
            val footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
            f.seek(cd - 24); f.readFully(footer.array())
            if (String(footer.array(), 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return ""
            val size = footer.getLong(0)
            val block = ByteBuffer.allocate((size - 24).toInt()).order(ByteOrder.LITTLE_ENDIAN)
            f.seek(cd - size); f.readFully(block.array())
            while (block.remaining() >= 12) {
                val len = block.long
                val id = block.int
                if (id == 0x71777777) return String(block.array(), block.position(), (len - 4).toInt(), Charsets.UTF_8)
                block.position(block.position() + (len - 4).toInt())
            }
            ""
        }
    } catch (e: Exception) { "" }

    private fun eocd(f: RandomAccessFile): Long {
        val len = f.length()
        var pos = len - 22
        while (pos >= 0 && pos >= len - 22 - 0xffff) {
            f.seek(pos)
            if (Integer.reverseBytes(f.readInt()) == 0x06054b50) return pos
            pos--
        }
        return -1
    }

    /** Opens a finished download by its type: a video in the player, an audio in the audio player, else in an app that views it. */
    @JvmStatic fun openDownload(task: TaskInfo, context: Context, scope: CoroutineScope, fragment: Fragment, coverView: ImageView?, from: String) {
        val path = File(task.fileDir, task.fileName).absolutePath
        when (getFileType(task)) {
            1001 -> PlayerHelper.playDownloadTasks(context, listOf(task), 0, coverView, originFrom = from)
            1002 -> scope.launch { openAudio(path, from) }
            else -> openFile(path, getMimeType(task))
        }
    }

    /** Offers a link for download: a loading dialog shows while AddTaskCoroutine checks it and opens the add-task dialog. */
    @JvmStatic fun addDownload(url: String, context: Context, title: String, cover: String, audioUrl: String, extraInfo: ExtraInfo?,
                     anim: DialogAnimCallbacks?, pageTitle: String, sourceUrl: String) {
        val loading = LoadingDialog(context, context.getString(R.string.loading))
        loading.show()
        val task = DownloadUrl(url, requestHeader = extraInfo?.header?.stringToMap(),
            attachmentUrls = if (audioUrl.isEmpty()) null else listOf(AttachmentUrl(audioUrl)))
        GlobalScope.launch(Dispatchers.Main) {
            AddTaskCoroutine(url, context, loading, extraInfo?.from ?: "", task, extraInfo, pageTitle, sourceUrl,
                url, title, cover, audioUrl, anim).execute()
        }
    }

    /** [addDownload] with its optional arguments; mask is the default-argument mask of the Java callers. */
    @JvmStatic fun addDownload(url: String, context: Context, title: String? = null, cover: String? = null, audioUrl: String? = null,
                     extraInfo: ExtraInfo? = null, anim: DialogAnimCallbacks? = null, pageTitle: String? = null,
                     sourceUrl: String? = null, mask: Int = 0) =
        addDownload(url, context, title ?: "", cover ?: "", audioUrl ?: "", extraInfo, anim, pageTitle ?: "", sourceUrl ?: "")

    /** Shows the add-task dialog for a checked link. */
    @JvmStatic fun showAddTaskDialog(pageTitle: String, sourceUrl: String, checkResult: CheckResult, context: Context, url: String, title: String,
                      cover: String, audioUrl: String, extraInfo: ExtraInfo?, anim: DialogAnimCallbacks?) {
        AddTaskDialog(context, checkResult, url, title.ifEmpty { null }, cover.ifEmpty { null }, audioUrl.ifEmpty { null },
            extraInfo, anim).show()
    }

    /** Plays a YouTube link found on a page: in the player, or in the float player when popup. */
    @JvmStatic fun playYoutube(context: Context, uiContext: Context, youtubeUrl: String, pageUrl: String, from: String, popup: Boolean) {
        val info = VideoInfo("").apply { path = youtubeUrl; setPageUrl(pageUrl) }
        if (!popup) {
            PlayerHelper.playVideoSmart(context, 0, listOf(info), from = from)
        } else {
            val uiParams = PlayerUiParams(PlayerHelper.buildPlayerParams(listOf(info), 0, from).apply {
                mediaSource = "youtube"; playerType = 2000 })
            // the switch list goes to the shared config, as the other float player callers hand it
            PublishConfig.getInstance().videoList.apply { clear(); addAll(uiParams.switchList!!) }
            uiParams.switchList = null
            FloatPlayer.show("", uiParams, from)
        }
    }
}

// Kotlin top-level and extension forms of the same members
fun dpToPx(ctx: Context, dp: Float): Int = b.dpToPx(ctx, dp)
fun dpToPx(dp: Int): Int = b.dpToPx(dp)
fun getScreenWidth(ctx: Context): Int = b.getScreenWidth(ctx)
@JvmName("getScreenWidthExt") fun Context.getScreenWidth(): Int = b.getScreenWidth(this)
fun getFragmentActivity(ctx: Context?): FragmentActivity? = b.getFragmentActivity(ctx)
@JvmName("getFragmentActivityExt") fun Context.getFragmentActivity(): FragmentActivity? = b.getFragmentActivity(this)
fun Context.getAppCompatActivity(): AppCompatActivity? = b.getAppCompatActivity(this)
fun View.invisible() = b.invisible(this)
fun View.gone() = b.gone(this)
fun View.show() = b.show(this)
fun setOnSafeClickListener(view: View, interval: Long = 500L, callback: (View) -> Unit) = b.setOnSafeClickListener(view, interval, callback)
@JvmName("setOnSafeClickListenerExt") fun View.setOnSafeClickListener(interval: Long = 500L, callback: (View) -> Unit) = b.setOnSafeClickListener(this, interval, callback)
fun DialogFragment.showDialog(ctx: Context?, tag: String? = null) = b.showDialog(this, ctx, tag)
fun isAppInstalled(ctx: Context?, pkg: String?): Boolean = b.isAppInstalled(ctx, pkg)
fun getFileName(path: String?): String = b.getFileName(path)
fun isDownloaded(btFile: BtFile): Boolean = b.isDownloaded(btFile)
@JvmName("isDownloadedExt") fun BtFile.isDownloaded(): Boolean = b.isDownloaded(this)

/** Gives a clickable view the borderless touch ripple of the theme. */
fun View.setBorderlessRipple() {
    val tv = TypedValue()
    if (context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, tv, true)) setBackgroundResource(tv.resourceId)
}

object ContextUtils {
    @JvmStatic fun dpToPx(ctx: Context, dp: Float): Int = b.dpToPx(ctx, dp)
    @JvmStatic fun getScreenHeight(ctx: Context): Int = b.getScreenHeight(ctx)
    @JvmStatic fun getScreenWidth(ctx: Context): Int = b.getScreenWidth(ctx)
}

object NetworkUtil {
    @JvmStatic fun getNetworkType(ctx: Context?): String = b.getNetworkType(ctx)
}
