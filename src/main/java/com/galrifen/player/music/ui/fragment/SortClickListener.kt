/*
 * Opens a sort dialog for an AudioListFragment's list. For non-playlist types the choice goes
 * straight to the view model's updateSortRuler. For playlists, the playlist is looked up in
 * UIAudioRepository's cache; nothing opens if it is missing, and otherwise the choice is written
 * to the playlist and saved through AudioDataManager. The coroutine runs in the fragment's
 * lifecycleScope, so it is cancelled when the fragment is destroyed.
 */
package com.galrifen.player.music.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.ui.dialog.SortDialog
import com.galrifen.player.utils.ext.toSortType
import kotlinx.coroutines.launch

class SortClickListener(private val fragment: AudioListFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.lifecycleScope.launch {
            if (fragment.mType != AudioListFragment.TYPE_PLAYLIST) {
                val dialog = SortDialog(
                    fragment.requireContext(),
                    1,
                    "allsong"
                ) { by, desc -> fragment.vm().updateSortRuler(by, desc) }
                dialog.show()
            } else {
                val playlist =
                    UIAudioRepository.findCachePlaylistById(fragment.listId)?.playlist ?: return@launch
                val dialog = SortDialog(
                    fragment.requireContext(),
                    2,
                    "playlist",
                    playlist
                ) { by, desc ->
                    val sortBy =
                        if (by == 0) 5 else by
                    playlist.sortType = sortBy.toSortType().ordinal
                    playlist.isDesc = desc
                    AudioDataManager.updatePlaylist(playlist)
                }
                dialog.show()
            }
        }
    }
}
