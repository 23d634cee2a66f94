/*
 * Deletes the single video held by a DeleteChoiceAction through VideoDataManager, with the outcome
 * discarded by DeleteResultCallback.
 */
package com.galrifen.player.ui.dialog

import androidx.fragment.app.FragmentActivity
import com.galrifen.md.datamanager.impl.VideoDataManager

/** Deletes the video that belongs to the chosen task. */
class DeleteTaskInfoCoroutine(
    private val DeleteChoiceAction_this: DeleteChoiceAction
) {
    fun run() {
        // info must already be set when run is called; the one-element array lets it pass through
        // the vararg spread.
        val itemArr = arrayOf(DeleteChoiceAction_this.info!!)
        VideoDataManager.deleteVideos(
            activity = DeleteChoiceAction_this.activity as FragmentActivity,
            callback = DeleteResultCallback,
            *itemArr
        )
    }
}
