/*
 * Checks the current track's path against a drive list and, when the check holds, destroys the
 * player and then stops the owner's service on the main dispatcher. If there is no current item or
 * its path is null, it returns with no effect.
 */
package com.galrifen.au.player.service

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.au.player.manager.AudioPlayerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PenDriveCheckLambda(
    private val owner: AudioPlayerService.PlayQueueObserver,
    private val penDriveList: List<*>,
) {

    suspend fun invoke() {
        val item = AudioPlayerManager.getInstance().currentAudio ?: return
        val path = item.path ?: return
        if (b.isOnRemovedDrive(path, penDriveList)) {
            withContext(Dispatchers.Main) {
                AudioPlayerManager.getInstance().destroy()
                owner.service.stopSelf()
            }
        }
    }
}
