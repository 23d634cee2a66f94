/*
 * Describes one file or folder entry by path, name, modified time, child count, item type, size
 * and a directory flag, all mutable. Equality compares all seven fields and hashCode mixes the
 * same seven, so changing any of them while the item sits in a hash-based collection changes its
 * hash.
 */
package com.galrifen.player.bean.ui

class UiFileItem(
    var filePath: String,
    var name: String,
    var modifiedTime: Long,
    var childItemCount: Int,
    var itemType: Int = 0,
    var fileSize: Long = 0L,
    var isDir: Boolean = true
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiFileItem) return false

        return filePath == other.filePath
                && name == other.name
                && modifiedTime == other.modifiedTime
                && childItemCount == other.childItemCount
                && itemType == other.itemType
                && fileSize == other.fileSize
                && isDir == other.isDir
    }

    override fun hashCode(): Int {
        var result = filePath.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + modifiedTime.hashCode()
        result = 31 * result + childItemCount
        result = 31 * result + itemType
        result = 31 * result + fileSize.hashCode()
        // The boolean adds 1 for true and 0 for false.
        result = 31 * result + (if (isDir) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "UIFileItem(filePath=$filePath, name=$name, modifiedTime=$modifiedTime, childItemCount=$childItemCount, itemType=$itemType, fileSize=$fileSize, isDir=$isDir)"
    }

}
