/*
 * Writes each cross-reference's play order to the cached playlist DAO one entry at a time, then
 * saves the playlist itself through the manager's repository.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef

fun asynUpdatePlayListSort(manager: BaseDataManager<*, *>, playlistCrossRefList: List<PlaylistCrossRef>, playlist: Playlist) {
    for (playlistCrossRef in playlistCrossRefList) {
        CollectionPlaylistCache.cachedPlaylistDao.updatePlayOrder(playlistCrossRef.playlistId, playlistCrossRef.videoId, playlistCrossRef.playOrder)
    }
    manager.repository.savePlaylist(playlist)
}
