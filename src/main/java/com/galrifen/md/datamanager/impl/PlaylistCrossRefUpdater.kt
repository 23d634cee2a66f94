/*
 * Fills in missing cross-references for a list of audios using the entry's key, then refreshes
 * that key's videos and returns the same list.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.md.database.entity.audio.AudioInfo

class PlaylistCrossRefUpdater(private val entry: MutableMap.MutableEntry<String, Any>) :
	(List<AudioInfo>, MutableLiveData<Any>) -> List<AudioInfo> {
	override fun invoke(audioList: List<AudioInfo>, updateLiveData: MutableLiveData<Any>): List<AudioInfo> {
		audioList.forEach { audioInfo ->
			if (audioInfo.playlistCrossRef == null) {
				audioInfo.playlistCrossRef = AudioDataManager.repository.getPlaylistCrossRef(entry.key, audioInfo.id)
			}
		}
		// Passes a new list, so adding or removing items during the refresh leaves the returned
		// list unchanged.
		AudioDataManager.refreshPlaylistVideos(entry.key, audioList.toMutableList())
		return audioList
	}
}
