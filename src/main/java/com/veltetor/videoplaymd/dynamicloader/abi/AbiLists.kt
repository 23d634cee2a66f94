package com.veltetor.videoplaymd.dynamicloader.abi

/**
 * ABI names a process can load, each array sorted for Arrays.binarySearch.
 */
object AbiLists {
    @JvmField
    val ABIS_32 = arrayOf("armeabi", "armeabi-v7a", "mips", "x86")

    @JvmField
    val ABIS_64 = arrayOf("arm64-v8a", "mips64", "x86_64")
}
