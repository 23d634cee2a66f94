/*
 * Returns a string chosen by kind: 0 names the feed from the fragment's item type, where 0 gives
 * the folder feed, and 1 reads the ana_from argument or an empty string.
 */
package com.galrifen.player.music.ui.fragment

class FromProvider(
    val kind: Int,
    val fragment: VideoSelectListFragment
) : () -> String {
    override fun invoke(): String {
       return when (kind) {
            0 -> return if (fragment.curItemType == 0)
                "home_folder_feed" else "home_list_feed"
            1 -> fragment.requireArguments().getString("ana_from", "")
            else -> throw NullPointerException()
        }
    }
}
