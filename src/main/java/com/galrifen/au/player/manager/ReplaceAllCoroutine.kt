package com.galrifen.au.player.manager

import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.room.manager.AudioInfoDatabaseManager

/**
 * Replaces the stored queue by deleting all entries and inserting the given list, then runs the
 * optional callback afterwards.
 */
suspend fun replaceAll(audioInfoList: List<AudioInfoBean>, serviceQueued: (() -> Unit)?) {
    AudioInfoDatabaseManager.getInstance().deleteAll()
    AudioInfoDatabaseManager.getInstance().insertAll(audioInfoList)
    serviceQueued?.invoke()
}
