/*
 * Adds paths to playlist id, waits for any returned job, then refreshes the cover.
 */
package com.galrifen.md.datamanager.impl

suspend fun addFileToPlaylistAction(id: String, paths: Array<String>) {
    AudioDataManager.addFileToPlaylist(id, *paths)?.join()
    AudioDataManager.updatePlaylistCover(id)
}
