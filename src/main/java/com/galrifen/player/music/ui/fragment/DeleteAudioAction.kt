/*
 * Deletes one song through the view model and logs a "song_list_action" delete event. The list
 * changes only when AudioListHelper receives "delete_file_success".
 */
package com.galrifen.player.music.ui.fragment

import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.utils.EventTracker

class DeleteAudioAction(
    private val helper: AudioListHelper,
    private val audioInfo: UIAudioInfo
) : () -> Unit {
    override fun invoke() {
        helper.stateLayout.hideProgress()
        helper.viewModel.deleteFiles(
            mutableListOf(audioInfo),
            helper.fragment
        )
        val analyticsFrom = helper.analyticsFrom
        EventTracker.getInstance()
            .logEventPairs("song_list_action", "act", "delete", "page", analyticsFrom)
    }

}
