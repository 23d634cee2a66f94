/*
 * Implements the two update-dialog actions. isInstallNeeded starts an in-app package download
 * through the configured downloader. isDialogNeeded opens a store or web page instead. Both log an
 * updater_click event through PublishHostLocator and read options from the shared
 * UpdateManager.Config.updateConfig. Each returns true once it has started a download or an
 * activity, and false otherwise.
 */
package com.galrifen.up.publish

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.up.bean.DownloadInfo
import com.galrifen.up.publish.option.PublishOptionHandler

class UpdateActionHandler(private val config: UpdateManager.Config) : PublishOptionHandler.PublishDialogChecker {
    override fun isInstallNeeded(context: FragmentActivity): Boolean {
        PublishHostLocator.getHostBuilder("updater_click")
            .put("act", "download")
            .put("pkg_from", "vid")
            .build()
        val updateConfig = config.updateConfig
        // The first DownloadInfo argument is updateConfig.versionName. Only a non-empty value
        // starts a download and shows the toast. An empty one returns false with no side effect
        // beyond the logged click.
        val downloadUrl = updateConfig.versionName
        val size = downloadUrl.length

        if (size > 0) {
            val info = DownloadInfo(
                downloadUrl,
                updateConfig.md5,
                updateConfig.size
            )
            // Hands the download to config.downloader. In UpdateManager's init, that downloader's
            // callback is set to a DownloadStateListener built on this same Config.
            config.downloader.startPublish(context, info)
            Toast.makeText(context, R.string.a28, Toast.LENGTH_LONG).show()
            return true
        }

        return false
    }

    /**
     * Routes are tried in this order: a forced update through startUpdate, then updateConfig.link
     * if it is non-empty, then the store page for a package name.
     */
    override fun isDialogNeeded(context: FragmentActivity): Boolean {
        PublishHostLocator.getHostBuilder("updater_click")
            .put("act", "upgrade")
            .put("pkg_from", "vid")
            .build()

        val updateConfig = config.updateConfig
        // If startUpdate returns false for a forced update, the link and store routes below still
        // run.
        if (updateConfig.isForced && UpdateManager.startUpdate(context)) {
            return true
        }

        // 应用内跳转marekt
        val link = updateConfig.link
        if (link.isNotEmpty()) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // 检查是否包含市场url
                if (link.contains("market")) {
                    val packageName = "com.android.vending"
                    var installed = false
                    if (!TextUtils.isEmpty(packageName)) {
                        try {
                            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                            // getPackageInfo没有发生异常，表示市场app已安装
                            installed = (packageInfo != null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // 如果市场app已经安装，下载链接创建Intent
                    if (installed) {
                        intent.setPackage("com.android.vending")
                        context.startActivity(intent)
                        return true
                    }
                }
                // 检查是否包含http头部并且指定谷歌包名的应用是否已经安装
                if (link.contains("http")) {
                    val packageName = "com.android.chrome"
                    var installed = false
                    if (!TextUtils.isEmpty(packageName)) {
                        try {
                            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                            installed = (packageInfo != null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // 如果chrome已经安装，使用Intent创建链接
                    if (installed) {
                        intent.setPackage("com.android.chrome")
                    }
                }
                // startActivity throws ActivityNotFoundException when nothing handles the URI. The
                // outer catch logs it, and the method falls through to return false.
                context.startActivity(intent)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // With no link, the target is updateConfig.packageName, or this app's own package when
            // that is empty.
            val packageName = if (updateConfig.packageName.isNotEmpty()) {
                updateConfig.packageName
            } else {
                context.packageName
            }
            try {
                val playPkg = "com.android.vending"
                var installed = false
                if (!TextUtils.isEmpty(playPkg)) {
                    try {
                        val packageInfo = context.packageManager.getPackageInfo(playPkg, 0)
                        installed = (packageInfo != null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (installed) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?referrer=app&id=$packageName")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setPackage("com.android.vending")
                    context.startActivity(intent)
                    return true
                } else {
                    // Without the store app, the same details page is opened as an https URL. It
                    // is pinned to com.android.chrome when that is installed.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    //Chrome
                    val packageNameCr = "com.android.chrome"
                    var installed = false
                    if (!TextUtils.isEmpty(packageNameCr)) {
                        try {
                            val packageInfo = context.packageManager.getPackageInfo(packageNameCr, 0)
                            installed = (packageInfo != null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (installed) {
                        intent.setPackage("com.android.chrome")
                    }
                    context.startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Both route branches above either return true or throw. So this is reached only when
        // startUpdate was not used or returned false, and then an exception was caught in a launch
        // path.
        return false
    }
}
