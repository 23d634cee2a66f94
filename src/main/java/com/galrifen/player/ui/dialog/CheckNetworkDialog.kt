/*
 * Runs a network diagnosis for one video URL once the user confirms it. Confirming replaces this
 * prompt with a loading dialog and starts a NetworkChecker on its own thread. That checker probes
 * the direct URL, its proxied form and a loopback address, plus a list of hosts. On success the
 * result text is logged, saved under log/check, zipped with other recent results, uploaded and
 * shown in a tip dialog that can copy it; on error only the loading dialog closes. Every exit path
 * reports the end of the flow through cancelCallback.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.dl.httpserver.LocalHttpProxy
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.common.init.PLogTask
import com.galrifen.player.helper.check.CheckExceptionHandler
import com.galrifen.player.helper.check.CheckRunnable
import com.galrifen.player.helper.check.NetworkChecker
import com.galrifen.player.helper.check.ResourceProbe
import com.galrifen.player.utils.EventTracker
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Locale

class CheckNetworkDialog(
    context: Context,
    private val videoUrl: String,
    private val videoRequestHeader: Map<String, String>?,
    @JvmField val cancelCallback: (() -> Unit)? = null
) : BaseDialog(context) {

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        setCancelable(true)

        findViewById<TextView>(R.id.abn).text = context.getString(R.string.a0u)
        findViewById<TextView>(R.id.a8q).text = context.getString(R.string.zw)

        findViewById<TextView>(R.id.aad).text = context.getString(R.string.km)
        // The loading dialog is created on the first click and reused after that. Back presses and
        // outside touches cannot close it, so in the shown code it closes only when a checker
        // callback dismisses it.
        findViewById<TextView>(R.id.aad).setOnClickListener {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(context, context.getString(R.string.uv))
            }
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.setCanceledOnTouchOutside(false)
            // Dismissal is the single cleanup point. It destroys the probe and interrupts the
            // worker thread, then nulls both in finally, even if either call throws, so a check
            // still running is told to stop.
            loadingDialog!!.setOnDismissListener {
                netCheckHelper?.let {
                    try {
                        it.probe?.destroy()
                        it.worker?.interrupt()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    } finally {
                        it.probe = null
                        it.worker = null
                    }
                }
                netCheckHelper = null
            }
            loadingDialog!!.setOnCancelListener {
                cancelCallback?.invoke()
            }
            loadingDialog!!.show()
            checkNetwork()
            // Dismissing is not cancelling, so this prompt's own cancel listener does not fire
            // here; cancelCallback waits for the outcome of the check.
            dismiss()
        }

        findViewById<TextView>(R.id.a_u).text = context.getString(R.string.ox)
        findViewById<TextView>(R.id.a_u).setOnClickListener {
            cancel()
        }

        // Backing out of the prompt and pressing the second button both end here without running a
        // check.
        setOnCancelListener {
            cancelCallback?.invoke()
        }
    }

    /**
     * Kept as a field so the checker callbacks can close it and repeated clicks reuse one
     * instance.
     */
    var loadingDialog: LoadingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.cl
    }

    override val needAddToDialogManager: Boolean get() {
        return false
    }

    /**
     * The checker currently running, or null when there is none. Each callback clears it, and so
     * does the loading dialog's dismiss listener.
     */
    var netCheckHelper: NetworkChecker? = null

    fun checkNetwork() {
        val checkList = mutableListOf<ResourceProbe.ResourceData>()
        // The probe targets, in order: the raw video URL, the same URL routed through the download
        // proxy with its request headers, and the local server's test path.
        checkList.add(ResourceProbe.ResourceData(videoUrl, null))
        val proxy = DownloadManager.createProxyUrl(
            DownloadUrl(videoUrl, requestHeader = videoRequestHeader),
            null
        )
        checkList.add(ResourceProbe.ResourceData(proxy, null))

        val loopUrl = String.format(
            Locale.US,
            "http://%s:%d/%s",
            "127.0.0.1",
            LocalHttpProxy.localServer.port,
            "xdownload/test"
        )
        checkList.add(ResourceProbe.ResourceData(loopUrl, null))

        val host = mutableListOf<String>()
        // If parsing fails or the URL has no host, the video host is simply left out. The fixed
        // host is added either way, so the host list is never empty.
        try {
            val uri = Uri.parse(videoUrl)
            uri.host?.let {
                host.add(it)
            }
        } catch (e: Exception) {
        }
        host.add("youtube.com")

        val callback = object : NetworkChecker.ResultCallback {
            override fun onSuccess(result: String) {
                c.logDebug("CheckNetworkDialog", "onFinish $result")
                EventTracker.getInstance().logEvent("check_network", "object", result)
                // Dismissing here also fires the loading dialog's dismiss listener, which tears
                // down the checker.
                if (loadingDialog?.isShowing == true) {
                    loadingDialog?.dismiss()
                }

                val logDir = File(context.filesDir, "log")
                if (!logDir.exists()) {
                    logDir.mkdirs()
                }
                val checkDir = File(logDir, "check")
                if (!checkDir.exists()) {
                    checkDir.mkdirs()
                } else {
                    // drop check results older than a day
                    checkDir.listFiles()?.forEach { file ->
                        if (System.currentTimeMillis() - file.lastModified() > 86400000L) {
                            file.delete()
                        }
                    }
                }
                // The file is written after the prune, so the newest result always reaches the zip
                // below. The millisecond suffix keeps files from separate runs apart.
                val resultFile = File(checkDir.absolutePath + "/result_" + System.currentTimeMillis())
                var fileWriter: FileWriter? = null
                var bufferedWriter: BufferedWriter? = null
                try {
                    if (!resultFile.exists()) {
                        resultFile.createNewFile()
                    }
                    fileWriter = FileWriter(resultFile, true)
                    bufferedWriter = BufferedWriter(fileWriter)
                    bufferedWriter.write(result)
                    bufferedWriter.newLine()
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        bufferedWriter?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    try {
                        fileWriter?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // The archive goes directly in the files directory, outside log/check, so later
                // archives do not include it.
                val zipPath = AppGlobals.getContext().filesDir.absolutePath +
                        "/CheckResult_" + System.currentTimeMillis() + ".zip"
                // This is the same log/check directory as above, so the prune runs a second time
                // before zipping.
                val zipLogDir = File(context.filesDir, "log")
                if (!zipLogDir.exists()) {
                    zipLogDir.mkdirs()
                }
                val zipCheckDir = File(zipLogDir, "check")
                if (!zipCheckDir.exists()) {
                    zipCheckDir.mkdirs()
                } else {
                    // drop check results older than a day
                    zipCheckDir.listFiles()?.forEach { file ->
                        if (System.currentTimeMillis() - file.lastModified() > 86400000L) {
                            file.delete()
                        }
                    }
                }
                // The zip holds every file in log/check that is younger than a day, including the
                // one just written.
                FileUtils.zip(zipCheckDir.absolutePath, zipPath)
                PLogTask.uploadLog("Check network", zipPath, true)

                // The second action copies the full result text to the clipboard; the first only
                // shows a message.
                val dialog = CommonTipDialog({
                    ToastUtils.show(AppGlobals.getContext().getString(R.string.w4))
                }, {
                    b.copyToClipboard(context, result)
                    ToastUtils.show(AppGlobals.getContext().getString(R.string.g0))
                })
                dialog.setTitleText(AppGlobals.getContext().getString(R.string.z4))
                dialog.setContentText(AppGlobals.getContext().getString(R.string.zx))
                dialog.setNegativeText(AppGlobals.getContext().getString(R.string.fz))
                dialog.setPositiveText(AppGlobals.getContext().getString(R.string.w3))
                // Closing the tip dialog, by any means, is what reports the end of a successful
                // flow.
                dialog.setOnDismissListener {
                    cancelCallback?.invoke()
                }
                b.showDialog(dialog, context, null, 2)
                netCheckHelper = null
            }

            override fun onError(reason: String, ex: Throwable) {
                c.logDebug("CheckNetworkDialog", "onFail $reason")
                if (loadingDialog?.isShowing == true) {
                    loadingDialog?.dismiss()
                }
                netCheckHelper = null
                // Runs on the check thread, so the end of the flow is reported on the main thread.
                Handler(Looper.getMainLooper()).post { cancelCallback?.invoke() }
            }
        }

        // netCheckHelper and worker are set before the thread starts, so the dismiss listener can
        // reach the thread from the start. The uncaught-exception handler is bound to the same
        // checker.
        val checker = NetworkChecker(checkList, host, callback)
        netCheckHelper = checker
        val thread = Thread(CheckRunnable(checker))
        checker.worker = thread
        thread.uncaughtExceptionHandler = CheckExceptionHandler(checker)
        thread.start()
    }
}
