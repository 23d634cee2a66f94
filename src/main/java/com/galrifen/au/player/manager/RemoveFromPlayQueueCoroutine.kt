/*
 * Deletes one audio entry from the play queue database through the shared database manager.
 */
package com.galrifen.au.player.manager

import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager

suspend fun removeFromPlayQueue(audioInfo: AudioInfoBean) {
    AudioInfoDatabaseManager.getInstance().deleteAudio(audioInfo)
}
