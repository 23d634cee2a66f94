/*
 * Wipes all stored audio rows, then the in-memory play queue, and runs the optional callback
 * before emptying both id lists of the manager's id cache under a lock on that cache, so the
 * callback runs while those lists still hold their ids.
 */
package com.galrifen.au.player.manager

import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager

class DeleteAllContinuation(private val manager: AudioPlayQueueManager, private val onComplete: (() -> Unit)?) {
    suspend fun deleteAll() {
        AudioInfoDatabaseManager.getInstance().deleteAll()
        manager.playQueue.clear()
        onComplete?.invoke()
        val idCache = manager.idCache
        synchronized(idCache) {
            c.logDebug(idCache.javaClass.simpleName, "removeAll")
            // Both lists must be non-null; if either one is null, neither is cleared and only an
            // error is logged.
            if (idCache.shuffledIds != null && idCache.dataIds != null) {
                idCache.dataIds!!.clear()
                idCache.shuffledIds!!.clear()
            } else {
                c.logError(idCache.javaClass.simpleName, "list is null")
            }
        }
    }
}
