/*
 * Loads the BT module as the plain BT module callback does, then adds a download: on status 0 it
 * copies the ABI-specific dynamic_btdownload assets, installs the module, and calls b.addDownload
 * with the request fields held by the parent AddTaskCoroutine. Any other status leaves both the
 * module and the download untouched.
 */
package com.galrifen.player.utils.ext

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.dynamicloader.AssetCopier
import com.veltetor.videoplaymd.dynamicloader.getModuleAbiLibDir
import com.veltetor.videoplaymd.dynamicloader.isAbiSupported
import com.galrifen.player.common.QuantumApplication
import com.galrifen.dl.bt.BtModuleHelper

class LoadBtModuleCoroutine(
    private val parent: AddTaskCoroutine
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            val context = QuantumApplication.instance!!
            System.currentTimeMillis()
            when {
                // The 64-bit ABI wins when both are supported; with neither supported no assets
                // are copied but install still runs.
                isAbiSupported("arm64-v8a") -> {
                    AssetCopier.copyAssets(context, "arm64-v8a", "dynamic_btdownload")
                }
                isAbiSupported("armeabi-v7a") -> {
                    AssetCopier.copyAssets(context, "armeabi-v7a", "dynamic_btdownload")
                }
            }
            System.currentTimeMillis()
            val moduleLibDir =
                getModuleAbiLibDir(QuantumApplication.instance!!, "dynamic_btdownload")
            BtModuleHelper.install(moduleLibDir)
            // The download is added only after install returns, so the module is in place first;
            // this.context here is the parent's context, not the application instance used for
            // copying.
            with(parent) {
                b.addDownload(
                    extra1,
                    this.context,
                    extra2,
                    extra3,
                    extra4,
                    item,
                    dialogInfo,
                    title,
                    sourceUrl
                )
            }
        }
    }
}
