/*
 * Finishes the owner's activity when the current audio's path passes the isOnRemovedDrive check
 * against the supplied pen drive list.
 */
package com.galrifen.au.player.ui

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.au.player.manager.AudioClientManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailPenDriveCheckLambda(
    private val owner: AudioPlayerDetailActivity.PenDriveObserver,
    private val penDriveList: List<String>
) {

    /**
     * The lookup and drive check run on the caller's dispatcher; the call suspends only for the
     * main-thread switch.
     */
    suspend fun invoke() {
        val item = AudioClientManager.getInstance().currentAudioInfo ?: return
        val path = item.path ?: return
        if (b.isOnRemovedDrive(path, penDriveList)) {
            // Only finishing runs on the main thread; nothing happens without a current audio
            // path.
            withContext(Dispatchers.Main) {
                owner.activity.finish()
            }
        }
    }
}
