/*
 * Removes paths from a playlist and then updates its cover.
 */
package com.galrifen.md.datamanager.impl

class RemoveFileForPlaylistCoroutine(
    private val playlistId: String,
    private vararg val paths: String
) {

    suspend fun run() {
        AudioDataManager.apply {
            // join makes the cover update wait until the removal job has finished.
            removeFilesFromPlaylist(playlistId, *paths).join()
            updatePlaylistCover(playlistId)
        }
    }
}
