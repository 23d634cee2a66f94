/*
 * Appends every playlist from VideoDataManager, except the one with the collection id, to the
 * receiver list.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.datamanager.impl.VideoDataManager

// Skips the built-in collection playlist
private fun MutableList<Playlist>.PlaylistCollector() =
    VideoDataManager.getPlaylists().filter {
        it.id != "collection_palylist_id"
    }.let {
        addAll(it)
    }
