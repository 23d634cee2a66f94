/*
 * Supplies shared request parameters and the UI language to the networking layer: the channel and
 * the app's first install time are stored once at construction, and getLocaleLanguage reads the
 * override locale on each call.
 */
package com.galrifen.player.common

import android.content.pm.PackageManager
import com.galrifen.bs.CommonEnv
import com.galrifen.nw.publish.config.CommonParamProvider
import com.galrifen.pl.base.utils.LocaleUtils

class CommonConfig : CommonParamProvider {

    /**
     * Although params is declared below, its initializer runs before this constructor body, so the
     * map already exists here.
     */
    constructor() {
        params["dev_channel"] = "vid"
        var firstInstallTime = 0L
        try {
            firstInstallTime = CommonEnv.getContext().packageManager
                .getPackageInfo(CommonEnv.getContext().packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // If the package lookup fails, the stored value is "0".
        params["dev_first_install_time"] = "${firstInstallTime}"
    }

    override val params: MutableMap<String, String> = hashMapOf()

    override fun getLocaleLanguage(): String {
        val localeLanguage: String =
            LocaleUtils.getOverrideLocale(QuantumApplication.getApplication()).language
        return localeLanguage
    }

}
