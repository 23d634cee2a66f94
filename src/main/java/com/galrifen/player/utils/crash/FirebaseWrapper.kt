/*
 * Implements CrashAnalytics on top of Firebase Crashlytics and Firebase Analytics. log,
 * logException and logEvent do nothing until init has run to its end and set mHasInit. init tags
 * Crashlytics with the dev-mode flag, every public network param and a missing-splits flag. It
 * gives both services the same user id and copies selected params into Analytics user properties,
 * then turns on collection.
 */
package com.galrifen.player.utils.crash

import android.content.Context
import android.os.Bundle
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galrifen.nw.NetworkManager
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.QuantumApplication

class FirebaseWrapper : CrashAnalytics {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set only as the last step of init, so an exception anywhere in init leaves every logging
     * call ignored.
     */
    private var mHasInit = false
    private val tag = "FirebaseWrapper"
    override fun log(msg: String) {
        if (mHasInit) {
            FirebaseCrashlytics.getInstance().log(msg)
        }
    }

    override fun logException(e: Throwable) {
        if (mHasInit) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun logEvent(context: Context, name: String, bundle: Bundle?) {
        if (mHasInit) {
            // firebaseAnalytics is assigned just after mHasInit, so the safe call covers the
            // moment between the two assignments.
            firebaseAnalytics?.logEvent(name, bundle)
        }
    }

    override fun init() {
        // When c.F0() is false, the default FirebaseApp is initialized explicitly, because the
        // getInstance calls below need it to exist.
        if (!com.didiglobal.booster.instrument.c.F0()) {
            com.didiglobal.booster.instrument.c.logInfo(tag, "other process")
            com.google.firebase.FirebaseApp.initializeApp(QuantumApplication.getApplication())
        }
        val analytics = FirebaseAnalytics.getInstance(QuantumApplication.getApplication())
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("debug", DevModeUtils.isDevMode())
        val params = NetworkManager.getAllPublicParams()
        // Runs after the "debug" key is set, so a public param named "debug" would overwrite that
        // value.
        params.forEach { (key, value) ->
            crashlytics.setCustomKey(key, value)
        }
        // One id is shared by Crashlytics and Analytics so their records for a user can be
        // matched.
        val aid = params["aid"] ?: com.didiglobal.booster.instrument.sharedpreferences.io.b.getAndroidId()
        crashlytics.setUserId(aid)
        analytics.setUserId(aid)

        // A param missing from the map passes null, which clears that user property in Analytics.
        analytics.setUserProperty("ver", params["ver"])
        analytics.setUserProperty("verc", params["verc"])
        analytics.setUserProperty("cou", params["cou"])
        analytics.setUserProperty("reg", params["reg"])
        analytics.setUserProperty("os", params["os"])
        analytics.setUserProperty("brd", params["brd"])
        analytics.setUserProperty("mod", params["mod"])
        analytics.setUserProperty("cha", params["cha"])
        analytics.setUserProperty("sub", params["sub"])

        // Any exception from the split check is swallowed, and "miss_required_splits" is then left
        // unset.
        try {
            val missingSplitsManager =
                MissingSplitsManagerFactory.create(QuantumApplication.getApplication())
            crashlytics.setCustomKey(
                "miss_required_splits",
                missingSplitsManager.isMissingRequiredSplits()
            )
        } catch (e: Exception) {
        }
        // Collection is turned on whether or not dev mode is set.
        crashlytics.setCrashlyticsCollectionEnabled(true)
        mHasInit = true
        firebaseAnalytics = analytics
    }
}
