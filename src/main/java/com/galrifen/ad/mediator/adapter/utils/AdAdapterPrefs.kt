/*
 * Lazily opens the adapter's SharedPreferences file and fetches remote config functions on first
 * use. The remote ones first check that RemoteConfig has a context, so RemoteConfig must be
 * initialized before getRecgLog() or fullNativeControl is read. FbLoadRecorder stores its counters
 * here and reads its thresholds from getRecgLog().
 */
package com.galrifen.ad.mediator.adapter.utils

import android.content.SharedPreferences
import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.recg.CheckUtils
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.ConfigFunction

object AdAdapterPrefs {

    private val prefs: Lazy<SharedPreferences> = lazy {
        SharedPreferencesUtils.getSharedPreferences(AppGlobals.application, "ad_adapter_sp")
    }

    private val recgLazy: Lazy<ConfigFunction> = lazy {
        CheckUtils.check(RemoteConfig.context, "please call init method first")
        RemoteConfig.getFunction("buss", "fb_ad")
    }

    val fullNativeControl: Lazy<ConfigFunction> = lazy {
        CheckUtils.check(RemoteConfig.context, "please call init method first")
        RemoteConfig.getFunction("buss", "full_native_control")
    }

    fun getRecgLog() = recgLazy.value

    fun getPrefs() = prefs.value

    fun setFbFailCount(count: Int) {
        getPrefs().edit().putInt("fb_total_fail_count", count).apply()
    }
}
