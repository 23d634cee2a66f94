/*
 * Loads every playlist from the local data manager and fills in each one's video list from a
 * per-id query. It then logs two "video_playlist_count" events: one for user-created playlists and
 * one for the favorites playlist.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.utils.EventTracker

suspend fun syncPlaylists() {
    // get local db data
    val playlistList = VideoDataManager.getPlaylists()
    playlistList.forEach {
        it.videoList = VideoDataManager.queryVideoListById(it.id).toMutableList()
    }
    // If several playlists share this id, the last one is taken; if none matches, the result is
    // null and the favorites count is logged as "0".
    val favoritesPlay = playlistList.findLast {
        it.id == "collection_palylist_id"
    }
    // The filter runs on a copy, so the favorites entry stays in playlistList while being excluded
    // from the user-created counts.
    val newPlaylistList = playlistList.toMutableList().apply {
        removeIf {
            it.id == "collection_palylist_id"
        }
    }
    val builder = StringBuffer()
    newPlaylistList.forEach {
        builder.append(it.videoList?.size ?: 0).append(',')
    }
    // Sizes 3, 0, 5 build "3,0,5," and the trailing comma is removed to give "3,0,5"; with no user
    // playlists the string stays empty.
    var sizeStr = builder.toString()
    if (sizeStr.endsWith(",")) {
        sizeStr = sizeStr.substring(0, sizeStr.length - 1)
    }
    EventTracker.getInstance().logEventPairs(
        "video_playlist_count",
        "state", "user_create",
        "count", newPlaylistList.size.toString(),
        "result", sizeStr
    )
    val audioFavoritesValue = favoritesPlay?.videoList?.size?.toString() ?: "0"
    EventTracker.getInstance().logEventPairs(
        "video_playlist_count",
        "state", "favorite",
        "count", "1",
        "result", audioFavoritesValue
    )
}
