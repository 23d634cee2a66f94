/*
 * Runs one Play Core split install, of either a module or a language, and reports to a
 * ModuleLoader callback. load registers stateListener, builds the request and starts the install.
 * The listener then follows only updates for the returned session id, turning progress, success
 * and failure into callback calls and a confirmation request into a dialog. release cancels the
 * session and unregisters the listener.
 */
package com.veltetor.videoplaymd.dynamicloader

import android.app.Activity
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import java.util.Locale

private typealias StringCallback = ModuleLoader.Callback<String>

class SplitInstallTask(
    private val installManager: SplitInstallManager,
    private val activity: Activity?,
    private val callback: StringCallback?,
    private val requestParam: String,
    private val requestType: Int
) : ModuleTask {

    private var activeCallback: StringCallback? = null
    private var sessionId = 0
    // Covers the gap between load and the first matching session update, which clears it.
    private var loading = false
    private var status = 0

    override fun isLoading(): Boolean {
        // statuses 1 to 4 (pending, downloading, downloaded, installing) are an install in progress
        return status in 1..4 || loading
    }

    override fun load() {
        loading = true

        // Registered before startInstall so that no early update for the session is missed.
        installManager.registerListener(stateListener)
        val request = SplitInstallRequest.newBuilder().apply {
            if (requestType == 1) {
                addModule(requestParam)
            } else {
                // With a limit of 2, en_US gives Locale(en, US), fr gives Locale(fr), and
                // zh_Hans_CN splits into zh and Hans_CN.
                val arr = requestParam.split("_", limit = 2)
                addLanguage(if (arr.size == 1) Locale(requestParam) else Locale(arr[0], arr[1]))
                callback?.let {
                    activeCallback = it
                }
            }
        }.build()
        installManager.startInstall(request).addOnSuccessListener {
            sessionId = it
            callback?.let {
                activeCallback = it
            }
            callback?.onStart()
        }.addOnFailureListener {
            // A failure to start is reported with code -100.
            loading = false
            callback?.onFailure(SplitInstallException(-100))
        }
    }

    override fun release() {
        installManager.cancelInstall(sessionId)
        installManager.unregisterListener(stateListener)
    }

    // session status: 2 progress, 5 done, 6 failed, 8 needs user confirmation
    private val stateListener = SplitInstallStateUpdatedListener {
        // Updates are matched against the session id stored when startInstall succeeds, which is 0
        // until then.
        if (it.sessionId() == sessionId) {
            loading = false
            status = it.status()
            if (it.status() == 2) {
                // For example, 5 MB downloaded out of 20 MB reports 0.25.
                activeCallback?.onProgress(
                    it.bytesDownloaded().toFloat() / it.totalBytesToDownload()
                )
            } else if (it.status() == 5) {
                activeCallback?.onSuccess(
                    ""
                )
            } else if (it.status() == 6) {
                activeCallback?.onFailure(
                    SplitInstallException(
                        it.errorCode()
                    )
                )
            } else if (it.status() == 8) {
                // Without an activity no dialog is shown, and isLoading returns false while the
                // status stays 8.
                if (activity != null) {
                    installManager.startConfirmationDialogForResult(it, activity, 1001)
                }
            }
        }
    }
}
