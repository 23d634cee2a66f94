/*
 * Drives the on-demand install of a named dynamic module. Each presenter can ask the user in a tip
 * dialog, start the load through DynamicInstaller, mirror its progress in a download dialog, and
 * log each stage as a "dynamic_module_act" event. Presenters are cached in a companion map keyed
 * by module name, so repeated requests share one dialog and one progress value. Success, failure
 * and user cancel of the download dialog remove that entry and release the module. Callers learn
 * outcomes through integer codes: 0 installed, 1 failed or no network, 2 cancelled, 3 download
 * dialog closed while the load continues.
 */
package com.galrifen.player.plugin

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.veltetor.videoplaymd.dynamicloader.DynamicInstaller
import com.veltetor.videoplaymd.dynamicloader.ModuleLoader
import com.veltetor.videoplaymd.dynamicloader.SplitInstallException
import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.dialog.PluginDownloadDialog
import com.galrifen.player.utils.EventTracker
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

class PluginPresenter(context: Context, val pluginName: String) {

    companion object {
        /**
         * Shared by every presenter and holding at most one presenter per plugin name; entries
         * leave only through remove.
         */
        val pluginMap by lazy {
            ConcurrentHashMap<String, PluginPresenter>()
        }

        /**
         * The lookup and insert both run under the companion lock, so two callers cannot create
         * two presenters for one name. On reuse only the context is refreshed, while the display
         * name and loader set at first creation are kept.
         */
        fun getOrCreate(context: Context, pluginName: String): PluginPresenter {
            synchronized(this) {
                var presenter = pluginMap[pluginName]
                if (presenter == null) {
                    presenter = PluginPresenter(context, pluginName)
                    pluginMap[pluginName] = presenter
                } else {
                    presenter.contextRef = SoftReference(context)
                }
                return presenter
            }
        }

        /**
         * Takes the class lock first, then the companion lock inside getOrCreate.
         */
        fun getInstance(context: Context, pluginName: String): PluginPresenter {
            synchronized(PluginPresenter::class.java) {
                return getOrCreate(context, pluginName)
            }
        }

        /**
         * Releases the module in the loader with mode 1, the mode used for loading, and clears the
         * loader's activity before dropping the entry. For an unknown name only the map removal
         * runs. The next getOrCreate then builds a fresh presenter.
         */
        fun remove(pluginName: String) {
            pluginMap[pluginName]?.let {
                it.pluginLoader.releaseModule(it.pluginName, 1)
                it.pluginLoader.activity = null
            }
            pluginMap.remove(pluginName)
        }
    }

    val pluginDisplayName: String
    /**
     * Held softly so a cached presenter does not keep a screen alive; once it is cleared,
     * showTipDialog shows nothing and returns null.
     */
    var contextRef: SoftReference<Context>
    val pluginLoader: DynamicInstaller

    init {
        // Only three names get a label; any other name gets an empty string, which then appears in
        // the success toast and the fallback failure text.
        pluginDisplayName = when (pluginName) {
            "ffmpeg" -> {
                context.getString(R.string.z7)
            }
            "dynamic_castscreen" -> {
                context.getString(R.string.em)
            }
            "dynamic_btdownload" -> {
                context.getString(R.string.eh)
            }
            else -> ""
        }
        contextRef = SoftReference(context)
        pluginLoader = DynamicInstaller.getInstance(context)
    }

    var downloadDialog: PluginDownloadDialog? = null
    /**
     * Millisecond timestamp of the load start; 0 means no load is being timed, and each outcome
     * resets it.
     */
    var startTime = 0L

    /**
     * Set by showTipDialog, and separate from the callback passed to startDownload; it also
     * receives codes 2 and 3 from the download dialog.
     */
    var progressCallback: ((Int) -> Unit)? = null
    /**
     * Last percent seen, kept so a reopened download dialog can resume at the same value.
     */
    var progress = 0

    /**
     * Builds a new dialog over the top activity and replaces downloadDialog, but does not show it;
     * callers call show. With no top activity the old value is left as it was.
     */
    fun showDownloadDialog(fromType: String) {
        val mTopActivity = ActivityStack.getInstance().getTopActivity()
        if (mTopActivity != null) {
            var dialogTipContent: String
            dialogTipContent = if (pluginName == "dynamic_castscreen") {
                mTopActivity.getString(
                    R.string.ld
                )
            } else if (pluginName == "ffmpeg") {
                mTopActivity.getString(
                    R.string.le
                )
            } else {
                mTopActivity.getString(
                    R.string.lc
                )
            }

            downloadDialog = PluginDownloadDialog(
                mTopActivity,
                dialogTipContent
            )
            downloadDialog?.let {
                // Closes only the dialog; the load keeps running and the caller gets 3.
                it.positiveClickCallback = {
                    progressCallback?.invoke(3)
                    it.dismiss()
                }
                // Logs the elapsed milliseconds since startTime, reports 2, then removes this
                // presenter, which also releases the module.
                it.negativeClickCallback = {
                    c.logDebug("DownloadPluginPresenter", "cancel download")
                    reportEvent("cancel", (System.currentTimeMillis() - startTime).toString(), fromType)
                    startTime = 0
                    progressCallback?.invoke(2)
                    it.dismiss()
                    downloadDialog = null
                    remove(pluginName)
                }
            }
        }
    }

    fun startDownload(callback: ((Int) -> Unit)?, fromType: String) {
        //本地requestload状态时
        if (pluginLoader.isModuleLoading(pluginName, 1)) {
            return
        }
        c.logDebug("DownloadPluginPresenter", "start download $pluginName")
        val downloadActionListener = object : ModuleLoader.Callback<String> {
            override fun onStart() {
                c.logDebug("DownloadPluginPresenter", "Module $pluginName install start")
                // An "auto" start runs silently: no download dialog, no success toast and no
                // failure toast.
                if (fromType != "auto") {
                    if (ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() is AppCompatActivity) {
                        showDownloadDialog(fromType)
                        downloadDialog?.show()
                    }
                }
                // With no dialog built, the null check skips this call.
                downloadDialog?.setProgress(0)
                startTime = System.currentTimeMillis()
                reportEvent("start", "", fromType)
            }

            override fun onProgress(progress: Float) {
                c.logInfo("DownloadPluginPresenter", "Module $pluginName progress:$progress")
                // Turns the loader's fraction into a percent, e.g. 0.42 gives 42; any value above
                // 100, such as 1.5 giving 150, is held at 99.
                this@PluginPresenter.progress = (progress * 100f).toInt()
                if (this@PluginPresenter.progress > 100) {
                    this@PluginPresenter.progress = 99
                }
                downloadDialog?.setProgress(this@PluginPresenter.progress)
            }

            // Both callbacks get 0. A showing dialog is closed; otherwise a toast is shown unless
            // the start was "auto".
            override fun onSuccess(result: String) {
                c.logDebug("DownloadPluginPresenter", "Module $pluginName install succ")
                reportEvent("succ", (System.currentTimeMillis() - startTime).toString(), fromType)
                startTime = 0
                progressCallback?.invoke(0)
                callback?.invoke(0)
                if (downloadDialog?.isShowing == true) {
                    // Errors from dismiss are swallowed so the reset and remove below still run.
                    try {
                        downloadDialog?.dismiss()
                    } catch (e: Exception) {
                    }
                    downloadDialog = null
                } else {
                    if (fromType != "auto") {
                        val msg = String.format("%s is installed", pluginDisplayName)
                        ToastUtils.showToast(msg)
                    }
                }
                remove(pluginName)
            }

            // State is cleared and the presenter removed before the callbacks run, so a callback
            // calling getOrCreate gets a fresh presenter.
            override fun onFailure(exception: SplitInstallException) {
                c.logDebug("DownloadPluginPresenter", "Module $pluginName install fail $exception")
                reportEvent("fail", exception.toString(), fromType)
                downloadDialog?.dismiss()
                downloadDialog = null
                startTime = 0
                remove(pluginName)
                progressCallback?.invoke(1)
                callback?.invoke(1)
                if (fromType != "auto") {
                    // Known codes map to fixed English text, with -1 and -8 sharing one message;
                    // any other code gives an empty string, which selects the fallback below.
                    var errorMsg = when (exception.errorCode) {
                        -7 -> {
                            "Download not permitted under current device circumstances"
                        }
                        -100 -> {
                            "Unknown error processing split install,please try again"
                        }
                        -5 -> {
                            "Split Install API is not available"
                        }
                        -1 -> {
                            "Too many sessions are running"
                        }
                        -8 -> {
                            "Too many sessions are running"
                        }
                        -2 -> {
                            "Requested module is not available to your device"
                        }
                        else -> ""
                    }
                    if (errorMsg.isEmpty()) {
                        // The fallback fills the module's display name into a localized template.
                        errorMsg = String.format(CommonEnv.getContext().getString(R.string.zy), pluginDisplayName)
                    }
                    ToastUtils.showToast(errorMsg)
                }

            }
        }
        // Mode 1 matches the checks in isModuleLoading and releaseModule.
        pluginLoader.load(pluginName, downloadActionListener, 1)
    }

    fun isDialogShowing(): Boolean {
        return downloadDialog?.isShowing == true
    }

    /**
     * True only when the loader's installed list contains this exact name.
     */
    fun isInstalled(): Boolean = pluginLoader.installedModules.contains(pluginName)

    /**
     * Points the loader at the context's activity and stores callback as progressCallback, so all
     * later outcomes reach it. Returns null without showing anything once the context is gone.
     */
    fun showTipDialog(fromType: String = "", callback: (Int) -> Unit): Dialog? {
        c.logDebug("DownloadPluginPresenter", "showPluginDownloadDialog")
        contextRef.get()?.let { context ->
            pluginLoader.activity = b.getFragmentActivity(context)
            // Names other than the three listed use the dynamic_btdownload strings.
            val (title, message) = when (pluginName) {
                "dynamic_castscreen" -> {
                    Pair(R.string.ld, R.string.a05)
                }
                "dynamic_btdownload" -> {
                    Pair(R.string.lc, R.string.a04)
                }
                "ffmpeg" -> {
                    Pair(R.string.le, R.string.a06)
                }
                else -> {
                    Pair(R.string.lc, R.string.a04)
                }
            }
            progressCallback = callback
            val dialog = NormalTipDialog(context, context.getString(title), context.getString(message),
                normalClickListener = object : NormalTipDialog.NormalClickCallback {
                    override fun onConfirm() {
                        // Network is checked only at confirm time. A running load gets a fresh
                        // download dialog at the saved progress; otherwise a new load starts with
                        // no direct callback, so results arrive only through progressCallback.
                        if (b.isNetworkAvailable(CommonEnv.getContext())) {
                            reportEvent("click_download", "have_network", fromType)
                            if (pluginLoader.isModuleLoading(pluginName, 1)) {
                                showDownloadDialog(fromType)
                                downloadDialog!!.setProgress(progress)
                                downloadDialog!!.show()
                            } else {
                                startDownload(null, fromType)
                            }
                        } else {
                            reportEvent("click_download", "no_network", fromType)
                            // No network counts as failure, so the caller gets 1.
                            val msg: String = context.getString(R.string.a0b)
                            ToastUtils.showToast(msg)
                            progressCallback?.invoke(1)
                        }
                    }

                    override fun onCancel() {
                        reportEvent("click_not_now", null, fromType)
                        progressCallback?.invoke(2)
                    }
                }, positiveText = context.getString(R.string.hg),
                negativeText = context.getString(R.string.p6),
                isHideNegative = false)
            // The user must pick a button, so onConfirm or onCancel always decides the outcome.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            reportEvent("ask_imp", null, fromType)
            return dialog
        }
        return null
    }

    /**
     * waitTime holds elapsed milliseconds, error text or network state, depending on state; null
     * is logged as an empty string.
     */
    fun reportEvent(state: String, waitTime: String?, fromType: String) {
        EventTracker.getInstance().logEventPairs("dynamic_module_act",
            "item_name", pluginName,
            "state", state,
            "wait_time", waitTime ?: "",
            "item_type", fromType)
    }
}
