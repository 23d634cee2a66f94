/*
 * Invoked with a playlist, it collects the ids of holder.outer.selected in list order and passes
 * them to VideoDataManager to add to that playlist.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.datamanager.impl.VideoDataManager

private class AddVideosToPlaylistAction(private val holder: PlaylistSaveHolder) :
        (Playlist) -> Unit {
        override fun invoke(playlist: Playlist) {
            val id = playlist.id
            val videoIds = holder.outer.selected.map { it.id }.toTypedArray()
            VideoDataManager.addVideosToPlaylist(id, *videoIds)
        }
    }
