package com.galrifen.md.database.entity.video

data class MultiVideoFolder(
    val folderInfo: List<VideoFolderInfo>
) {
    /**
     * Null or empty paths are dropped, so this can be shorter than folderInfo.
     */
    val folderPaths = folderInfo.filter { !it.path.isNullOrEmpty() }.map { it.path!! }

    // Equal when both hold the same number of folders and each holds every path of the other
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
            return other.folderPaths.containsAll(folderPaths)
        }
        return false
    }

    private var hashCode: Int = -1

    override fun hashCode(): Int {
        // Computed once and cached, with -1 meaning not computed yet.
        if (hashCode == -1) {
            var paHash = 0
            folderPaths.distinct().forEach {
                paHash += it.hashCode()
            }
            // A sum over distinct paths ignores folder order and repeats, as equals does.
            hashCode = paHash
        }
        return hashCode
    }
}
