/*
 * Holds the process-wide updater state in a singleton. This is a Config linking the dialog,
 * downloader and remote update options, plus the list of listeners that DownloadStateListener
 * passes download results to. init builds default implementations and wires them together: the
 * dialog gets an UpdateActionHandler for its actions, and the downloader gets a
 * DownloadStateListener. showUpdateDialog asks shouldShowUpdate first, then binds an UpdateInfo
 * built from the options to the dialog.
 */
package com.galrifen.up.publish

import android.app.Activity
import android.content.Context
import com.galrifen.base.utils.DeviceInfo
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.up.BaseUpdater
import com.galrifen.up.bean.UpdateInfo
import com.galrifen.up.impl.DefaultDownloaderImpl
import com.galrifen.up.impl.DefaultUpdateDialogImpl
import com.galrifen.up.impl.RemoteUpdateConfig
import com.galrifen.up.publish.option.PublishActionHandler
import com.galrifen.up.publish.option.PublishOption
import com.galrifen.up.publish.option.PublishOptionHandler

object UpdateManager : BaseUpdater() {
    /**
     * Callers add entries here to hear download results. It is a plain mutable list with no
     * locking.
     */
    val updateListeners = mutableListOf<PublishActionHandler.PublishActionCallback>()

    class Config {
        lateinit var updateConfig: PublishOption
        lateinit var downloader: PublishActionHandler
        lateinit var dialog: PublishOptionHandler
        var installAfterDownload = true
        var silentMode = false
    }

    /**
     * 配置实体类,规定了整体的更新流程
     */
    lateinit var config: Config

    /**
     * Both handlers keep a reference to this Config instance. Later changes to its fields reach
     * them, but assigning a new Config to config does not.
     */
    init {
        config = Config().apply {
            dialog = DefaultUpdateDialogImpl()
            downloader = DefaultDownloaderImpl()
            updateConfig = RemoteUpdateConfig()
            silentMode = false
            installAfterDownload = true
        }

        config.dialog.setOption(UpdateActionHandler(config))
        config.downloader.setCallback(DownloadStateListener(config))
    }

    /**
     * 检查更新,如果可以显示更新，则显示弹窗
     */
    fun showUpdateDialog(activity: Activity): Boolean {
        if (shouldShowUpdate(activity)) {
            // This local config is the PublishOption and shadows the Config field, which is why
            // the dialog is reached through this.config below.
            val config: PublishOption = config.updateConfig
            val info = UpdateInfo(
                config.md5,
                config.size,
                config.title,
                config.description,
                config.version,
                config.isEnabled
            )
            PublishHostLocator.getHostBuilder("updater_page_view")
                .put("page", "update_dialog")
                .put("pkg_from", "vid")
                .build()
            this.config.dialog.bindOption(activity, info)
            return true
        }

        return false
    }

    fun shouldShowUpdate(context: Context): Boolean {
        val option = config.updateConfig
        // The version comparison runs only when isSilent is set; otherwise this method never
        // returns true.
        if (option.isSilent) {
            val version = option.bean

            var localVersion = DeviceInfo.versionCode
            // A versionCode of zero or less is treated as not loaded yet, so loadPackageInfo is
            // called and the value is read again.
            if (localVersion <= 0) {
                DeviceInfo.loadPackageInfo(context)
                localVersion = DeviceInfo.versionCode
            }
            // Both checks must pass. For example, a local code of 40 against option.size 42 passes
            // if the bean allows 40, while 42 against 42 does not.
            if (version.isAllowed(localVersion) && localVersion < option.size) {
                return true
            }
        }

        // Reached when the check above did not return true. A forced option triggers checkUpdate
        // with an empty callback, yet false is still returned, so showUpdateDialog binds nothing.
        if (option.isForced) {
            checkUpdate({})
        }
        return false
    }
}
