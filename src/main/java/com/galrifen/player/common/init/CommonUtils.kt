package com.galrifen.player.common.init

import android.content.Context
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
}
