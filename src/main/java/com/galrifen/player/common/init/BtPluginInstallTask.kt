/*
 * Makes the BT download module's native libraries available and hands their directory to
 * BtPluginLoader.install. If the installer lists the module but its ABI lib directory is gone, the
 * libraries are first copied back from assets for the first supported ABI. If the module is not
 * listed, an existing lib directory is still accepted. Otherwise the result code is -1 and nothing
 * is installed. BtPluginInstallCallback repeats the copy-then-install step after a module load
 * succeeds.
 */
package com.galrifen.player.common.init

import com.veltetor.videoplaymd.dynamicloader.AssetCopier
import com.veltetor.videoplaymd.dynamicloader.DynamicInstaller
import com.veltetor.videoplaymd.dynamicloader.FetchResult
import com.veltetor.videoplaymd.dynamicloader.SplitInstallException
import com.veltetor.videoplaymd.dynamicloader.ModuleLoader
import com.veltetor.videoplaymd.dynamicloader.getModuleAbiLibDir
import com.veltetor.videoplaymd.dynamicloader.isAbiSupported
import com.galrifen.player.common.QuantumApplication
import com.galrifen.dl.bt.BtModuleHelper as BtPluginLoader
import java.io.File

class BtPluginInstallTask {

    fun installOrUpdateBTPluginIfNeed() {
        val installer = DynamicInstaller.getInstance(QuantumApplication.instance!!)
        val libDir = getModuleAbiLibDir(QuantumApplication.instance!!, "dynamic_btdownload")
        val result: FetchResult<String>
        if (installer.installedModules.contains("dynamic_btdownload")) {
            // 插件已下载安装
            if (!File(libDir).exists()) {
                // 插件丢失，从assets里拷贝到安装目录
                val start = System.currentTimeMillis()
                // arm64-v8a wins over armeabi-v7a; with neither supported nothing is copied.
                val abi = if (isAbiSupported("arm64-v8a")) {
                    "arm64-v8a"
                } else if (isAbiSupported("armeabi-v7a")) {
                    "armeabi-v7a"
                } else {
                    // Not support
                    null
                }
                if (abi != null) {
                    AssetCopier.copyAssets(QuantumApplication.instance!!, abi, "dynamic_btdownload")
                }
                val end = System.currentTimeMillis()
            }
            // Code 0 is produced even when no ABI matched and the copy was skipped, so the
            // directory is passed on regardless.
            result = FetchResult(0, libDir)
        } else {
            // 插件未下载安装
            result = if (File(libDir).exists()) {
                // 插件有lib目录，认为安装成功
                FetchResult(0, libDir)
            } else {
                FetchResult(-1)
            }
        }


        // Code 0 installs from the directory held in content; -1 matches no branch, so the plugin
        // is left uninstalled.
        when (result.code) {
            0 -> BtPluginLoader.install(result.content as String)
            1 -> {
                installer.load(
                    "dynamic_btdownload",
                    BtPluginInstallCallback(),
                    1
                )
            }
        }
    }

    /**
     * Only success does any work; the start, progress and failure hooks are empty.
     */
    class BtPluginInstallCallback : ModuleLoader.Callback<String> {
        override fun onSuccess(result: String) {
            val app = QuantumApplication.instance!!
            val beginTime = System.currentTimeMillis()
            val abi = if (isAbiSupported("arm64-v8a")) {
                "arm64-v8a"
            } else if (isAbiSupported("armeabi-v7a")) {
                "armeabi-v7a"
            } else {
                // Not support
                null
            }
            if (abi != null) {
                AssetCopier.copyAssets(app, abi, "dynamic_btdownload")
            }
            val endTime = System.currentTimeMillis()
            // The lib directory is recomputed here rather than taken from result, matching the
            // path the installed case reads.
            BtPluginLoader.install(getModuleAbiLibDir(QuantumApplication.instance!!, "dynamic_btdownload"))
        }

        override fun onStart() {
        }

        override fun onProgress(progress: Float) {
        }

        override fun onFailure(exception: SplitInstallException) {
        }

    }
}
