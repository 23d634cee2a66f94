/*
 * Holds a matched folder with its audio list and an id, and orders folders by priority first, then
 * by the first letter of the name.
 */
package com.galrifen.player.music.data.entity

import com.galrifen.player.bean.MatchFolderBean
import java.util.Locale

class AudioFolderInfo(var matchFolderBean: MatchFolderBean) : Comparable<AudioFolderInfo> {

    var id = 0
    var audioList: MutableList<AudioInfo>? = null

    // Lower non-zero priorities sort first; folders without a priority go last, ordered by name initial.
    override operator fun compareTo(other: AudioFolderInfo): Int {
        // Inside this block, bare priority and name belong to other, while matchFolderBean is this
        // folder's; equal non-zero priorities return 0 without checking names, and priorities 2 vs
        // 5 give -1.
        with(other.matchFolderBean) {
            if (priority == 0 && matchFolderBean.priority == 0) {
                return compareByName(matchFolderBean.name, name)
            }
            if (priority != 0 && matchFolderBean.priority == priority) return 0
            if (priority != 0 && (matchFolderBean.priority == 0 || matchFolderBean.priority >= priority))
                return 1
        }
        return -1
    }

    /**
     * Only the first characters count, lowercased in the default locale, so "Alpha" and "apple"
     * compare equal.
     */
    private fun compareByName(n1: String, n2: String): Int {
        return n1.substring(0, 1).lowercase(Locale.getDefault())
            .compareTo(n2.substring(0, 1).lowercase(Locale.getDefault()))
    }
}
