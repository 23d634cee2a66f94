/*
 * Handles a tap in the playlist bottom sheet. A row past the user playlists opens a
 * playlist-creation dialog for the selected songs; any other row adds the songs to that playlist
 * and logs an "addsong_action" event.
 */
package com.galrifen.player.music.ui.fragment

import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.music.ui.dialog.CreateAudioPlaylistDialog
import com.galrifen.player.utils.EventTracker

class AddToPlaylistCallback(
    private val helper: AudioListHelper,
    private val selectedItems: List<UIAudioInfo>,
    private val playlists: List<UIPlaylist>
) : (BottomListDialog, Int, BottomListDialog.Item) -> Unit {
    override fun invoke(dialog: BottomListDialog, position: Int, item: BottomListDialog.Item) {
        // Counts only playlists that are not special. With 3 such playlists, positions 0–2 add to
        // a playlist and position 3 or higher opens CreateAudioPlaylistDialog.
        val list = UIAudioRepository.instance.uiPlaylists
            .filter {
                !UIAudioRepository.instance.isSpecialPlaylist(it.playlist!!.id)
            }
        if (position >= list.size) {
            CreateAudioPlaylistDialog("song_menu", selectedItems).show(
                helper.fragment.parentFragmentManager,
                ""
            )
        } else {
            // The id is taken from the playlists given at construction, at the same position, so
            // that list must be in the order of the rows shown.
            helper.viewModel.addAudioToPlaylist(playlists[position].playlist!!.id, selectedItems)
            EventTracker.getInstance()
                .logEventPairs(
                    "addsong_action",
                    "from", "songlist",
                    "source", helper.analyticsFrom
                )
        }
    }

}
