package com.galrifen.ad.remote.config

import com.galrifen.bs.AppGlobals

/**
 * The interstitial limits differ for new and old users: a user counts as new during the first day
 * after the app was installed.
 */
object InterstitialAdConfig {
    val isNewUser: Boolean
        get() {
            val context = AppGlobals.context
            val installTime = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            return System.currentTimeMillis() - installTime < 24 * 3600 * 1000L
        }
}
