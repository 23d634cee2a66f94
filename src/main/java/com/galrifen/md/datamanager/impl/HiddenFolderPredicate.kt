/*
 * Wraps an integer mode as a predicate on a folder record, with two shared instances holding modes
 * 0 and 1. Both of those modes return the folder's isHidden flag, and any other mode throws.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.video.VideoFolderInfo

internal class HiddenFolderPredicate(private val value: Int) :
    (VideoFolderInfo) -> Boolean {
    companion object {
        val notHidden = HiddenFolderPredicate(0)
        val hidden = HiddenFolderPredicate(1)
    }

    override fun invoke(folder: VideoFolderInfo): Boolean = when (value) {
        0 -> folder.isHidden
        1 -> folder.isHidden
        else -> throw NullPointerException()
    }
}
