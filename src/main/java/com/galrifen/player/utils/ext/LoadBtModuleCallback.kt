/*
 * Callback given a status code; on 0 it copies the dynamic_btdownload module assets for the
 * device's ABI and installs the BT module from that module's library directory, while any other
 * code does nothing.
 */
package com.galrifen.player.utils.ext

import com.veltetor.videoplaymd.dynamicloader.AssetCopier
import com.veltetor.videoplaymd.dynamicloader.getModuleAbiLibDir
import com.veltetor.videoplaymd.dynamicloader.isAbiSupported
import com.galrifen.player.common.QuantumApplication
import com.galrifen.dl.bt.BtModuleHelper

object LoadBtModuleCallback : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            val context = QuantumApplication.instance!!
            System.currentTimeMillis()
            // arm64-v8a is tried first, so a device supporting both ABIs gets only the 64-bit
            // assets; when neither ABI is supported nothing is copied, yet the install below still
            // runs.
            when {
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
        }
    }
}
