package com.galrifen.md.database.entity.video

data class MultiVideoFolder(
    val folderInfo: List<VideoFolderInfo>
) {
    /**
     * Null or empty paths are dropped, so this can be shorter than folderInfo.
     */
    val folderPaths = folderInfo.filter { !it.path.isNullOrEmpty() }.map { it.path!! }

    // Equal when both hold the same number of folders and every path of the other one is found here
    override fun equals(other: Any?): Boolean {
        if (other is MultiVideoFolder) {
            if (other.folderInfo.size != folderInfo.size) {
                return false
            }
            other.folderPaths.forEach {
                if (!folderPaths.contains(it)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    private var hashCode: Int = -1

    override fun hashCode(): Int {
        // Computed once and cached, with -1 meaning not computed yet.
        if (hashCode == -1) {
            var paHash = 0
            folderPaths.forEach {
                paHash += it.hashCode()
            }
            // A sum ignores folder order, as equals does. With no paths it falls back to the
            // identity hash.
            hashCode = if (paHash == 0) super.hashCode() else paHash
        }
        return hashCode
    }
}
