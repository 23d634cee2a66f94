/*
 * Returns "home_folder_feed" when the holder's fragment has curItemType 0, and "home_list_feed"
 * for any other value.
 */
package com.galrifen.player.ui.fragment

internal class FeedNameProvider(val owner: MainActivityV2.Holder) : () -> String {
    override fun invoke(): String {
        return if (owner.fragment.curItemType == 0) "home_folder_feed" else "home_list_feed"
    }
}
