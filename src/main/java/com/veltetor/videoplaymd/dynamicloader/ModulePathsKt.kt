/*
 * Builds per-module paths under the app's files directory and picks the native ABI folder from the
 * list that matches the process's bitness.
 */
package com.veltetor.videoplaymd.dynamicloader

import android.content.Context
import com.veltetor.videoplaymd.dynamicloader.abi.AbiChecker
import com.veltetor.videoplaymd.dynamicloader.abi.AbiLists
import java.util.Arrays

fun isAbiSupported(abi: String): Boolean {
    // binarySearch only works if the AbiLists arrays are sorted.
    return if (Arrays.binarySearch(if (AbiChecker.is64Bit()) AbiLists.ABIS_64 else AbiLists.ABIS_32, abi) >= 0) true else false
}

fun getModuleLibDir(context: Context, moduleName: String): String {
    return context.filesDir.absolutePath + "/module/" + moduleName + "/lib/"
}

fun getModuleAbiLibDir(context: Context, moduleName: String): String {
    // For example, module foo with arm64-v8a supported gives filesDir/module/foo/lib/arm64-v8a.
    val abi = if (isAbiSupported("arm64-v8a")) "arm64-v8a" else if (isAbiSupported("armeabi-v7a")) "armeabi-v7a" else "armeabi-v7a"
    return getModuleLibDir(context, moduleName) + abi
}
