package com.galrifen.player.common.init

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.Toast
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import cn.bingoogolapple.qrcode.core.a
import com.elvino.file.transfer.controller.TransferFacade
import com.galrifen.ad.remote.config.utils.DayUtils
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.au.player.publish.AudioPlayerParam
import com.galrifen.bs.AppGlobals
import com.galrifen.bwsr.publish.operator.BookmarkOperator
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.skin.content.res.SkinResources
import com.torrono.sdk.response.AdContent
import ad.util.AdReporter
import app.model.AdDetailHolder
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale

object CommonUtils {
    fun isAndroidQOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Whether the music player holds a current audio: the one it last played, as its play queue keeps it. */
    fun hasCurrentAudio(): Boolean = AudioPreferences.getString2("last_play_audio_id").isNotEmpty()

    fun isSameDay(time1: Long, time2: Long = System.currentTimeMillis()): Boolean = DayUtils.isSameDay(time1, time2)

    /** The ad SDK's request cache key: the url with its params appended as a query. */
    @JvmStatic
    fun buildCacheKey(url: String, params: Map<String, List<String>>): String {
        val query = params.flatMap { (k, vs) -> vs.map { "$k=" + URLEncoder.encode(it, "UTF-8") } }.joinToString("&")
        return if (query.isEmpty()) url else url + (if (url.contains('?')) "&" else "?") + query
    }

    @JvmStatic
    fun <T> checkNotNull(obj: T?, message: String): T = obj ?: throw NullPointerException(message)

    @JvmStatic
    fun isListEmpty(list: List<*>?): Boolean = list == null || list.isEmpty()

    /** The ad SDK's own preferences. */
    @JvmStatic
    fun savePref(key: String, value: String?) {
        a.appContext.getSharedPreferences("flat_sdk_pref", 0).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun saveFloatPref(key: String, value: Float) {
        a.appContext.getSharedPreferences("flat_sdk_pref", 0).edit().putFloat(key, value).apply()
    }

    /** The advertising id, once fetched. */
    @JvmField
    var gaid: String? = null

    @JvmStatic
    fun getGaid(context: Context): String =
        gaid ?: context.getSharedPreferences("flat_sdk_pref", 0).getString("key_gaid", "") ?: ""

    /** The ad SDK's endpoints: its config, its ad info and its user-behaviour tracking. */
    @JvmField
    var configUrl = ""

    @JvmField
    var adInfoUrl = ""

    @JvmField
    var userBehaviorUrl = ""

    @JvmStatic
    fun getPrefString(key: String, defValue: String): String =
        a.appContext.getSharedPreferences("flat_sdk_pref", 0).getString(key, defValue) ?: defValue

    @JvmStatic
    fun getAndroidId(context: Context): String =
        android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun getAppVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @JvmStatic
    fun isSdkNotInitialized(): Boolean = a.appContext == null

    /** The device fields that the ad SDK sends with its requests and logs. */
    @JvmStatic
    fun fillDeviceParams(params: MutableMap<String, String>, context: Context) {
        params["pf"] = "android"
        params["os"] = Build.VERSION.SDK_INT.toString()
        params["brd"] = Build.MANUFACTURER
        params["mod"] = Build.MODEL
        params["pkg"] = context.packageName
        params["ver"] = getAppVersionCode(context).toString()
        params["gaid"] = getGaid(context)
        params["slan"] = java.util.Locale.getDefault().language
        a.appId?.let { params["appid"] = it }
    }

    /** A blurred copy of [bitmap]: scaled by [scale], then box-blurred [radius] pixels each way (into [bitmap] itself when [reuse]). */
    @JvmStatic
    fun blurBitmap(bitmap: Bitmap, radius: Int, reuse: Boolean, scale: Float): Bitmap {
        val w = Math.max(1, Math.round(bitmap.width * scale))
        val h = Math.max(1, Math.round(bitmap.height * scale))
        val small = Bitmap.createScaledBitmap(bitmap, w, h, true)
        val out = if (reuse && small === bitmap && bitmap.isMutable) bitmap else small.copy(Bitmap.Config.ARGB_8888, true)
        val src = IntArray(w * h)
        out.getPixels(src, 0, w, 0, 0, w, h)
        val tmp = boxPass(src, w, h, radius, 1, w)
        val dst = boxPass(tmp, h, w, radius, w, 1)
        out.setPixels(dst, 0, w, 0, 0, w, h)
        return out
    }

    /** One box-blur pass along lines of [len] pixels spaced [step] apart; [lines] lines spaced [lineStep]. */
    private fun boxPass(src: IntArray, len: Int, lines: Int, radius: Int, step: Int, lineStep: Int): IntArray {
        val dst = IntArray(src.size)
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until len) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                for (j in Math.max(0, i - radius)..Math.min(len - 1, i + radius)) {
                    val c = src[base + j * step]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
                }
                dst[base + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
        return dst
    }

    /** A dimension resource in whole pixels. */
    @JvmStatic
    fun getDimenPx(resId: Int): Int = AppGlobals.getContext().resources.getDimensionPixelSize(resId)

    /** A colour resource as the current skin gives it. */
    @JvmStatic
    fun getThemeColor(resId: Int): Int = SkinResources.getThemeColor(AppGlobals.getContext(), resId)

    /** The skin colour [resId] with its alpha replaced by [alpha] (0..255). */
    @JvmStatic
    fun getColorWithAlpha(resId: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(getThemeColor(resId), alpha)

    /** The colour that [highlightKeyword] paints matches in. */
    private var highlightColor: Int = Color.RED

    @JvmStatic
    fun setHighlightColor(color: Int) {
        highlightColor = color
    }

    /** [text] with every case-insensitive occurrence of [keyword] in the highlight colour. */
    @JvmStatic
    fun highlightKeyword(text: String?, keyword: String?): CharSequence {
        val source = text ?: ""
        val span = SpannableString(source)
        if (keyword.isNullOrEmpty()) return span
        val lower = source.lowercase(Locale.getDefault())
        val key = keyword.lowercase(Locale.getDefault())
        var start = lower.indexOf(key)
        while (start >= 0) {
            span.setSpan(ForegroundColorSpan(highlightColor), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = lower.indexOf(key, start + key.length)
        }
        return span
    }

    /** [message] in red, for a warning line in a tip dialog. */
    @JvmStatic
    fun createRedTipSpannable(message: String): CharSequence =
        SpannableString(message).apply { setSpan(ForegroundColorSpan(Color.RED), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /** Whether [time] falls on the same day as [other]; an [other] of 0 (or [mask] bit 1) means now. */
    @JvmStatic
    @JvmOverloads
    fun isSameDayOrNow(time: Long, other: Long = 0, mask: Int = 1): Boolean =
        isSameDay(time, if (other == 0L || mask and 1 != 0) System.currentTimeMillis() else other)

    @JvmStatic
    fun formatDateTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time)

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        com.google.android.material.internal.c.hideKeyboard(activity, view)
    }

    @JvmStatic
    fun showToast(fragment: Fragment, message: String?) {
        fragment.context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun showMessage(fragment: Fragment, message: String?) = showToast(fragment, message)

    /** A view's message that the screen doesn't show: logged under the fragment's name. */
    @JvmStatic
    fun noopLog(fragment: Fragment, message: String?) {
        Log.d(fragment.javaClass.simpleName, message ?: "")
    }

    // ---- the music player ----

    /** The player's bean for a list item: the file's fields as the music library stores them. */
    @JvmStatic
    fun toAudioInfoBean(info: UIAudioInfo): AudioInfoBean {
        val audio = info.audioInfo
        return AudioInfoBean().apply {
            if (audio != null) {
                id = audio.id
                path = audio.path
                title = audio.title
                duration = audio.durationTime
                size = audio.size
                artist = audio.artist
                album = audio.album
                dateModify = audio.dateModify
            } else {
                path = info.videoPath
            }
        }
    }

    private fun currentAudioPath(): String? =
        if (hasCurrentAudio()) AudioClientManager.getInstance().getCurrentAudioInfo()?.path else null

    /** Whether [audio] is the music player's current audio (playing or paused). */
    @JvmStatic
    fun isSameAudioAsPlaying(audio: AudioInfo?): Boolean {
        val path = audio?.path ?: return false
        return path == currentAudioPath()
    }

    @JvmStatic
    fun isAudioPlaying(audio: AudioInfo?): Boolean = isSameAudioAsPlaying(audio)

    /** Whether the list item is the current audio and the player is playing it. */
    @JvmStatic
    fun isUiAudioPlaying(info: UIAudioInfo?): Boolean =
        isSameAudioAsPlaying(info?.audioInfo) && AudioClientManager.getInstance().getPlayState() == 2

    @JvmStatic
    fun isPlaying(info: UIAudioInfo?): Boolean = isUiAudioPlaying(info)

    /**
     * Hands [list] to the music player as its play queue and plays the item at [position] (the first one
     * when it is out of range); [openDetail] also opens the player screen.
     */
    @JvmStatic
    fun startMusicPlayer(activity: Activity, list: List<UIAudioInfo>?, position: Int, playlistId: String?, openDetail: Boolean) {
        val beans = list.orEmpty().filter { it.audioInfo != null }.map { toAudioInfoBean(it) }
        if (beans.isEmpty()) return
        // -1 asks the player for a shuffled start
        val path = list!!.getOrNull(position)?.audioInfo?.path
        val index = if (position == -1) -1 else beans.indexOfFirst { it.path == path }.coerceAtLeast(0)
        Log.i("CommonUtils", "startMusicPlayer ${beans.size} from playlist $playlistId")
        AudioPreferences.putString("playing_playlist_id", playlistId ?: "")
        com.didiglobal.booster.instrument.c.r0(AudioPlayerHost::class.java).initPlayer(activity, AudioPlayerParam.Builder(beans, index, isOpenDetail = openDetail).build())
    }

    /** Plays one audio, reported as coming [from], and opens the player screen on it. */
    @JvmStatic
    fun startMusicPlayer(context: Context, info: UIAudioInfo, from: String) {
        val param = AudioPlayerParam.Builder(listOf(toAudioInfoBean(info)), isOpenDetail = true).setFrom(from).build()
        com.didiglobal.booster.instrument.c.r0(AudioPlayerHost::class.java).initPlayer(context as Activity, param)
    }

    @JvmStatic
    fun playSingleAudio(activity: Activity, info: UIAudioInfo) = startMusicPlayer(activity, info, "open_in_music")

    /** Puts [info] into the play queue after the current audio; [stat] reports it. */
    @JvmStatic
    fun openAudioPlayer(activity: Activity, info: UIAudioInfo, stat: Boolean) = activity.openAudioPlayer(info, playNext = true, stat = stat)

    // ---- file transfer ----

    /** Stops the transfer protocol, reported as stopped [where]. */
    @JvmStatic
    fun transferFile(controller: TransferFacade, where: String) = controller.transferFile(where)

    // ---- the ad SDK ----

    @JvmStatic
    fun isPlayStoreUrl(url: String?): Boolean =
        url != null && (url.startsWith("market://") || url.contains("play.google.com/store"))

    /** Whether the app's top activity is [localClassName] (as Activity.getLocalClassName gives it). */
    @JvmStatic
    fun isActivityOnTop(context: Context, localClassName: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val top = am.getRunningTasks(1).firstOrNull()?.topActivity ?: return false
        return top.className == localClassName || top.className.endsWith(".$localClassName")
    }

    private fun startView(context: Context, uri: String, pkg: String?): Boolean = try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (pkg != null) intent.setPackage(pkg)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (e: Exception) {
        Log.w("CommonUtils", "no activity for $uri", e)
        false
    }

    /**
     * An ad click that leaves the app: the ad's [deepLink] when an app takes it, else [link] in the Play
     * store (a store link) or the browser; the click is reported with where it went.
     */
    @JvmStatic
    fun openDeepLink(
        context: Context, deepLink: String?, link: String?, ad: AdContent, placement: String?, source: String?,
        @Suppress("UNUSED_PARAMETER") flag1: Boolean, @Suppress("UNUSED_PARAMETER") flag2: Boolean
    ) {
        val dataFrom = when {
            !deepLink.isNullOrEmpty() && startView(context, deepLink, null) -> "deeplink"
            link.isNullOrEmpty() -> return
            isPlayStoreUrl(link) && startView(context, link, "com.android.vending") -> "gp"
            startView(context, link, null) -> "browser"
            else -> return
        }
        AdReporter.reportClick(ad, context, placement, dataFrom, "click", source)
    }

    @JvmStatic
    fun openInBrowser(context: Context, link: String, ad: AdContent, placement: String?, source: String?) {
        if (startView(context, link, null)) AdReporter.reportClick(ad, context, placement, "browser", "click", source)
    }

    /** The tracking urls of a VAST creative for [event] ("start", "midpoint", ...). */
    @JvmStatic
    fun getHeaderValues(event: String, item: AdDetailHolder): List<String> =
        item.detail.links.filter { it.url == event }.mapNotNull { it.label }

    @JvmStatic
    fun deletePath(path: String?): Boolean = path != null && File(path).deleteRecursively()

    @JvmStatic
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()

    @JvmStatic
    fun mkdirsIfNeeded(dir: String) {
        File(dir).let { if (!it.isDirectory) it.mkdirs() }
    }

    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    /** The skins' former directory, whose files SkinPackageLoader moves into the skin directory. */
    @JvmStatic
    fun getSkinsDir(context: Context): String = File(context.getExternalFilesDir(null), "skins").absolutePath

    /** Casts [url] through [controller], with no summary, images or id. */
    @JvmStatic
    fun castWithDefaults(
        controller: com.galrifen.tv.listener.CastController, url: String?, mimeType: String?, title: String?,
        startPosition: Long? = null, duration: Long? = null, subTitleUrl: String? = null, from: String? = null,
        callBack: com.galrifen.tv.listener.PlayCallback? = null
    ) = controller.play(url, mimeType, title, null, from, startPosition, duration, null, null, subTitleUrl, null, callBack)

    @JvmStatic
    fun stopCast(controller: com.galrifen.tv.listener.CastController) = controller.stop(null)

    /** The device's advertising id (Google Play services; blocks, so not on the main thread). */
    @JvmStatic
    fun fetchAdvertisingId(context: Context): com.google.android.gms.ads.identifier.AdvertisingIdClient.Info =
        com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context)
}

/** Ends the transfer session that [this] runs, reported as closed [where]. */
fun TransferFacade.closeSession(where: String) = transferFile(where)

/** Stops the transfer protocol, reported as stopped [where]; [callback] runs once every user is told. */
fun TransferFacade.transferFile(where: String, callback: (() -> Unit)? = null) = runAsync(where, false, callback)

/** Whether this time falls on the same day as [other] (now by default). */
fun Long.isSameDayOrNow(other: Long = System.currentTimeMillis()): Boolean = DayUtils.isSameDay(this, other)

fun String.createRedTipSpannable(): CharSequence = CommonUtils.createRedTipSpannable(this)

fun getThemeColor(resId: Int): Int = CommonUtils.getThemeColor(resId)

/**
 * Opens [info] in the music player: queued after the current audio when [playNext], else as the whole play
 * queue; [showPlayer] also opens the player screen, [actionType] is the source the player reports.
 */
fun Activity.openAudioPlayer(
    info: UIAudioInfo, showPlayer: Boolean = false, playNext: Boolean = false, stat: Boolean = false, actionType: String? = null
) {
    val bean = CommonUtils.toAudioInfoBean(info)
    if (!actionType.isNullOrEmpty()) bean.from = actionType
    if (stat) Log.i("CommonUtils", "open audio ${bean.path} from $localClassName")
    if (playNext) AudioClientManager.getInstance().play(bean)
    else AudioClientManager.getInstance().startAndUpdatePlayQueue(listOf(bean), bean)
    if (showPlayer) AudioPlayerDetailActivity.start(this, bean, 0)
}

/** Whether the browser's default bookmarks (negative ids) were added already. */
suspend fun BookmarkOperator.hasInvalidBookmark(): Boolean = getBookmarkList().any { it.id < 0 }
