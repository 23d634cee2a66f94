/*
 * Decides whether EAC3 audio decoding is treated as available. System support is read from
 * pendingTask's result when a task exists, and otherwise from U("eac3", -1) equalling 1; either
 * positive answer returns true at once. Failing that, a stored install version at or above a fixed
 * threshold returns false. Otherwise a remote config switch and a silence period, measured in
 * elapsed-realtime milliseconds since the stored install time, decide the result. RemoteConfig
 * must be initialised before that last stage runs.
 */
package com.galrifen.player.utils

import android.os.SystemClock
import com.didiglobal.booster.instrument.r0
import com.didiglobal.booster.instrument.logDebug
import com.google.android.material.internal.U
import com.galrifen.base.utils.pendingTask
import com.galrifen.feature.base.host.HostInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.recg.ConfigPreconditions
import com.galrifen.recg.RemoteConfig
import java.util.concurrent.ExecutionException

object EAC3SupportUtils {

    private val placeholder: EAC3SupportUtils? = null

    /**
     * Channels that get a three-day default silence period, instead of zero, when the remote
     * config has no silence_day.
     */
    val excludedChannels = listOf(
        "google-play",
        "Google_Ads",
        "(not set)",
        "UNKNOWN"
    )

    fun canDecodeEac3(): Boolean {
        var hasEac3 = false
        // Blocks until the pending task finishes; an execution failure or interruption counts as
        // no system support. The fallback runs only when pendingTask is null.
        pendingTask?.let { pendingTask ->
            hasEac3 = try {
                pendingTask.get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
                false
            } catch (e: InterruptedException) {
                e.printStackTrace()
                false
            }
        } ?: run {
            if (U("eac3", -1) == 1) {
                hasEac3 = true
            }
        }
        logDebug("EAC3SupportUtils", "System hasEac3 = $hasEac3")
        val hostInfo = r0(HostInfo::class.java)
        val channel = hostInfo.channel
        val isGoogleChannel = excludedChannels.contains(channel)
        //如果系统本身支持直接返回true
        if(hasEac3){
            logDebug("EAC3SupportUtils", "isCanDecoding  true by system")
            return true
        }
        //如果安装版本大于等于阈值，则判定不支持，false
        val installVersion = AudioPreferences.getInt("app_install_version", -1)
        logDebug("EAC3SupportUtils", "installVersion = $installVersion")
        // -1, the default when no version was stored, passes this check.
        if(installVersion>=20601000){
            logDebug("EAC3SupportUtils", "isCanDecoding  false by install version")
            return false
        }
        //判断安装后静默时间是否超过阈值，超过则返回true
        ConfigPreconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        // is_support defaults to true, so only an explicit false skips the silence check.
        val configIsSupport = RemoteConfig.getConfig("app_ui", "eac3_config").getBoolean("is_support", true)
        if(configIsSupport){
            ConfigPreconditions.checkNotNull(RemoteConfig.context, "please call init method first")
            val silenceDay = RemoteConfig.getConfig("app_ui", "eac3_config").getDouble("silence_day", if (isGoogleChannel) 3.0 else 0.0)
            // Example: silence_day 3.0 gives 3 × 86,400,000 = 259,200,000 ms. With the 0.0
            // default, any positive gap since install passes.
            val silenceDayMilliseconds = (silenceDay * 24 * 60 * 60 * 1000)  //应用静默时间，单位毫秒
            val curTime = SystemClock.elapsedRealtime() //当前启动时间。
            val installTime = AudioPreferences.getLong("app_install_time_elapsed_real_time")
            // elapsedRealtime restarts at boot, so a current value below the stored one causes the
            // stored install time to be replaced with now.
            if(curTime<installTime){ //如果启动时间小于安装时间，则认为手机重启过，修改安装时间
                AudioPreferences.putSerializable("app_install_time_elapsed_real_time",curTime)
            }
            logDebug("EAC3SupportUtils", "curTime = $curTime  installTime = $installTime  silenceDayMilliseconds = $silenceDayMilliseconds")
            // The gap must strictly exceed the silence period; an equal gap falls through to
            // false.
            if((curTime-installTime)>silenceDayMilliseconds){
                logDebug("EAC3SupportUtils", "isCanDecoding  true by install version")
                return true
            }
        }
        logDebug("EAC3SupportUtils", "isCanDecoding  false")
        return false
    }
}
