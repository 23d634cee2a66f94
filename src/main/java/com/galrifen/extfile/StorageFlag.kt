package com.galrifen.extfile

/**
 * Bits of the platform's hidden DiskInfo.flags that tell the kind of a storage disk.
 */
enum class StorageFlag(val mask: Int) {
    SD(1 shl 2)
}
