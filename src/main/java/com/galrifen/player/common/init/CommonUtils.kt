package com.galrifen.player.common.init

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import cn.bingoogolapple.qrcode.core.a
import com.galrifen.ad.remote.config.utils.DateUtils2
import com.galrifen.pl.base.utils.AudioPreferences
import java.net.URLEncoder

object CommonUtils {
    fun isAndroidQOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Whether the music player holds a current audio: the one it last played, as its play queue keeps it. */
    fun hasCurrentAudio(): Boolean = AudioPreferences.getString2("last_play_audio_id").isNotEmpty()

    fun isSameDay(time1: Long, time2: Long = System.currentTimeMillis()): Boolean = DateUtils2.isSameDay(time1, time2)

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
        a.a_10.getSharedPreferences("flat_sdk_pref", 0).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun saveFloatPref(key: String, value: Float) {
        a.a_10.getSharedPreferences("flat_sdk_pref", 0).edit().putFloat(key, value).apply()
    }

    /** The advertising id, once fetched. */
    @JvmField
    var gaid: String? = null

    @JvmStatic
    fun getGaid(context: Context): String =
        gaid ?: context.getSharedPreferences("flat_sdk_pref", 0).getString("key_gaid", "") ?: ""

    @JvmStatic
    fun getAppVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @JvmStatic
    fun isSdkNotInitialized(): Boolean = a.a_10 == null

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
        a.b_4?.let { params["appid"] = it }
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
}
