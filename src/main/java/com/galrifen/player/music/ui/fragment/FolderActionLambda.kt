/*
 * Runs one of three folder menu actions chosen by kind: 0 hides the folder from the list, 1
 * deletes its audio and 2 transfers it. Hide and transfer are first logged as song_list_action
 * events carrying the fragment's page.
 */
package com.galrifen.player.music.ui.fragment

import com.galrifen.player.utils.EventTracker

class FolderActionLambda(private val kind: Int, private val holder: FolderMoreClickListener): () -> Unit {
    override operator fun invoke() {
       when (kind) {
            0 -> {
               EventTracker.getInstance().logEventPairs("song_list_action", "act", "click_not_display", "page", holder.fragmentHolder.fragment.page)
               holder.fragmentHolder.fragment.notDisplayFolder(holder.folderInfo)
            }
            1 -> holder.fragmentHolder.fragment.deleteAudio(holder.folderInfo)
            2 -> {
               EventTracker.getInstance().logEventPairs("song_list_action", "act", "transfer", "page", holder.fragmentHolder.fragment.page)
               holder.fragmentHolder.fragment.transferAudio(holder.folderInfo)
           }
            else -> throw NullPointerException()
        }
    }
}
