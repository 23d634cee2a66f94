/*
 * Reloads every stored audio row into a fresh play queue, rebuilds the id cache's random order
 * from each path's hash code, and then runs the optional callback.
 */
package com.galrifen.au.player.manager

import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager

class UpdateAudioListContinuation(private val manager: AudioPlayQueueManager, private val onComplete: (() -> Unit)?) {
    suspend fun updateAudioList() {
        val list =
            AudioInfoDatabaseManager.getInstance().dao.getAllAudios().toMutableList()
        manager.playQueue = list
        manager.idCache.apply {
            // A null path maps to 0, so two entries without a path share one id.
            initRandomPlayList(list.map { it.path?.hashCode()?.toLong() ?: 0L }.toMutableList())
        }
        onComplete?.invoke()
    }
}
