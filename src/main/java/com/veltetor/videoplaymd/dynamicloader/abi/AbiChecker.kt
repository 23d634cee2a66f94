package com.veltetor.videoplaymd.dynamicloader.abi

import android.os.Build
import android.os.Process

/**
 * Tells whether this process runs 64-bit, so the matching native libraries are picked.
 */
object AbiChecker {

    /**
     * Asks the hidden dalvik.system.VMRuntime; false when it can't be reached.
     */
    @JvmStatic
    fun checkVmRuntime(): Boolean {
        return try {
            val clazz = Class.forName("dalvik.system.VMRuntime")
            val runtime = clazz.getDeclaredMethod("getRuntime").invoke(null)
            clazz.getDeclaredMethod("is64Bit").invoke(runtime) as Boolean
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun is64Bit(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Process.is64Bit() else checkVmRuntime()
    }
}
