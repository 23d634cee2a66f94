package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository as VideoDb
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.media.MediaScope
import kotlinx.coroutines.launch

/**
 * Disables the videos' play history (the rows keep their player settings) and drops them from the
 * history list.
 */
fun VideoDataManager.deleteHistory(vararg videoIds: String) = MediaScope.scope.launch { DeleteHistoryCoroutine(videoIds).run() }

fun VideoDataManager.deleteAllHistory() = MediaScope.scope.launch {
    deleteHistory(*VideoDb.historyProxy.getAll().map { it.videoId }.toTypedArray()).join()
}

/**
 * Stores the favourite state the videos carry in memory: a video with collectionInfo joins the
 * favourites playlist, one without leaves it.
 */
fun VideoDataManager.updateCollection(videos: List<VideoInfo>) {
    val (added, removed) = videos.partition { it.collectionInfo != null }
    if (added.isNotEmpty()) addFileToPlaylist(currentPlaylistId, *added.map { it.id }.toTypedArray())
    if (removed.isNotEmpty()) removeFileForPlaylist(currentPlaylistId, *removed.map { it.id }.toTypedArray())
}
