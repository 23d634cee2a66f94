/*
 * Checks whether the video now playing is on a drive in the given list and, if so, leaves the
 * player on the main thread.
 */
package com.galrifen.player.ui.fragment

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.pl.ui.mvp.PlayerPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PenDriveCheckCoroutine(
    val owner: PlayerFragment.ListObserver,
    val penDriveList: List<*>
) {
    suspend fun check() {
        // Returns early when there is no current presenter or it has no video.
        val videoInfo = PlayerPresenter.currentPresenter?.videoInfo ?: return
        val currentVideoPath = videoInfo.getFilePath()
        if (b.isOnRemovedDrive(currentVideoPath, penDriveList)) {
            // The fragment is only touched on the main dispatcher.
            withContext(Dispatchers.Main) {
                owner.fragment.back(false)
            }
        }
    }
}
