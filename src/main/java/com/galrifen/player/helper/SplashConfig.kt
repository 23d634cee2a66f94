/*
 * Reads splash-screen and home-banner settings from the remote app_ui config, each getter passing
 * a fixed default to the lookup. It also turns the splash deadline text into epoch milliseconds.
 */
package com.galrifen.player.helper

import com.galrifen.recg.RemoteConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object SplashConfig {

fun isBannerCloseable(): Boolean = RemoteConfig
    .getConfig("app_ui", "home_banner_active")
    .getBoolean("is_can_close", true)

fun isSplashOpen(): Boolean = RemoteConfig
    .getConfig("app_ui", "splash_active")
    .getBoolean("is_open", false)

fun getBannerDeeplinkUrl(): String = RemoteConfig
    .getConfig("app_ui", "home_banner_active")
    .getString("deeplink_url", "")

fun getBannerImageUrl(): String = RemoteConfig
    .getConfig("app_ui", "home_banner_active")
    .getString("image_url", "")

fun getSplashPreloadTime(): Int = RemoteConfig
    .getConfig("app_ui", "splash_active")
    .getInt("preload_time", 3)

fun getSplashImageUrl(): String = RemoteConfig
    .getConfig("app_ui", "splash_active")
    .getString("image_url", "")

fun getSplashDeeplinkUrl(): String = RemoteConfig
    .getConfig("app_ui", "splash_active")
    .getString("deeplink_url", "")

/**
 * Joins the year and day of year without padding, so the key changes once per local calendar day.
 */
fun getSplashCacheKey(): String {
    val calendar = Calendar.getInstance()
    return "splash_activie_${calendar[Calendar.YEAR]}${calendar[Calendar.DAY_OF_YEAR]}"
}

fun getSplashDeadline(): Long {
    val dateString = RemoteConfig
        .getConfig("app_ui", "splash_active")
        .getString("deadline_date", "")
    return parseDateToMillis(dateString)
}

/**
 * Expects the yyyy-MM-dd HH:mm pattern, read in the device's default time zone. Text that fails to
 * parse, including getSplashDeadline's empty default, yields 0L after the stack trace is printed.
 */
fun parseDateToMillis(dateString: String): Long {
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val date = sdf.parse(dateString)
        date?.time ?: 0L
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }
}

    /** The home banner's callers' name for parseDateToMillis. */
    fun getMillis(dateString: String): Long = parseDateToMillis(dateString)
}
