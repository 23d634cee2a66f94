/*
 * Forwards LogService calls to Bugly's log and crash-report APIs, and init configures and starts
 * Bugly crash reporting. init reads the public network params once and takes the device and user
 * ids from them. It picks the app id and debug flag from dev mode and registers CrashHandler.
 * CrashHandler attaches the public params plus a ProcessName entry to each crash report.
 */
package com.galrifen.player.utils.crash

import com.galrifen.nw.NetworkManager
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.QuantumApplication
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport

class BuglyWrapper : LogService {
    companion object {
        private const val ID = "YOUR_BUGLY_DEBUG_APP_ID"
        private const val RELEASE_ID = "YOUR_BUGLY_RELEASE_APP_ID"
    }

    /**
     * Every plain message goes out at info level under the fixed tag "buglylog", so messages from
     * CrashUtils.log all share one tag.
     */
    override fun log(msg: String) {
        BuglyLog.i("buglylog", msg)
    }

    override fun logd(tag: String, msg: String) {
        BuglyLog.d(tag, msg)
    }

    override fun logi(tag: String, msg: String) {
        BuglyLog.i(tag, msg)
    }

    override fun logv(tag: String, msg: String) {
        BuglyLog.v(tag, msg)
    }

    override fun logw(tag: String, msg: String) {
        BuglyLog.w(tag, msg)
    }

    override fun loge(tag: String, msg: String) {
        BuglyLog.e(tag, msg)
    }

    /**
     * Reports an exception the app caught itself, so it reaches the Bugly console without a crash.
     */
    override fun logException(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun init() {
        val app = QuantumApplication.getApplication()
        val userStrategy = CrashReport.UserStrategy(app)
        val params = NetworkManager.getAllPublicParams()
        // One params map supplies both the "did" device id here and the "aid" user id below.
        // Either falls back to b.getAndroidId() when its key is absent.
        userStrategy.setDeviceID(params["did"] ?: com.didiglobal.booster.instrument.sharedpreferences.io.b.getAndroidId())
        userStrategy.setAppChannel("playitVid")
        userStrategy.setUploadProcess(com.didiglobal.booster.instrument.c.F0())
        userStrategy.setCrashHandleCallback(CrashHandler())
        // Dev mode selects ID and turns on Bugly's debug flag; otherwise RELEASE_ID is used with
        // the flag off.
        CrashReport.initCrashReport(
            QuantumApplication.getApplication(),
            if (DevModeUtils.isDevMode()) ID else RELEASE_ID,
            DevModeUtils.isDevMode(),
            userStrategy
        )
        // Uses the same params snapshot read at the start of init, so a later change to "aid" is
        // not reflected in the user id.
        CrashReport.setUserId(params["aid"] ?: com.didiglobal.booster.instrument.sharedpreferences.io.b.getAndroidId())
        CrashReport.setIsDevelopmentDevice(
            QuantumApplication.getApplication(),
            DevModeUtils.isDevMode()
        )
    }

    /**
     * Bugly calls onCrashHandleStart when it handles a crash and adds the returned map to the
     * report. Each call reads the public params afresh, unlike init's snapshot. toMutableMap makes
     * a new map, so adding ProcessName leaves the map from NetworkManager unchanged.
     */
    class CrashHandler : CrashReport.CrashHandleCallback() {

        override fun onCrashHandleStart(
            crashType: Int,
            errorType: String?,
            errorMessage: String?,
            errorStack: String?
        ): MutableMap<String, String> {
            val params = NetworkManager.getAllPublicParams().toMutableMap()
            params["ProcessName"] = com.didiglobal.booster.instrument.c.getProcessName()
            return params
        }
    }
}
