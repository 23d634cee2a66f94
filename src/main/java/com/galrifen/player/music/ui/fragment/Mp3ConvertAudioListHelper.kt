/*
 * Adapts AudioListHelper for the MP3 converter screen. Each removal also refreshes the owner's
 * completed text, and a reload asks the owner's Mp3ConvertViewModel to load its data again. Taps
 * keep the base behaviour and add "mp3_converter" events.
 */
package com.galrifen.player.music.ui.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.adapter.AudioListAdapter
import com.galrifen.player.music.viewmodel.AudioListViewModel
import com.galrifen.player.music.viewmodel.Mp3ConvertViewModel
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker

class Mp3ConvertAudioListHelper(
    private val owner: Mp3ConvertFragment,
    fragment: BaseFragment,
    playlistId: String,
    viewModel: AudioListViewModel,
    adapter: AudioListAdapter,
    stateLayout: PlaceholderStateView,
    analyticsFrom: String,
) : AudioListHelper(fragment, playlistId, viewModel, adapter, stateLayout, analyticsFrom) {
    override fun removeAudioItems(audioList: List<UIAudioInfo>) {
        super.removeAudioItems(audioList)
        // Runs after the base has updated the adapter data and the state view.
        owner.refreshCompletedText()
    }

    /**
     * The base calls this after "delete_file_fail". owner.vm() must return an Mp3ConvertViewModel
     * or the cast throws.
     */
    override fun reload() {
        (owner.vm() as Mp3ConvertViewModel).asyncData()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The base handles the tap first. The event's act is "more" for the menu button and
        // "play_video" for the video button.
        super.onItemChildClick(adapter, view, position)
        if (view.id == R.id.pp) {
            EventTracker.getInstance().logEventPairs(
                "mp3_converter",
                "from", analyticsFrom,
                "act", "more"
            )
        } else if (view.id == R.id.r3) {
            EventTracker.getInstance().logEventPairs(
                "mp3_converter",
                "from", analyticsFrom,
                "act", "play_video"
            )
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        super.onItemClick(adapter, view, position)
        // Logged after the base click handling, with act "play_song".
        EventTracker.getInstance().logEventPairs(
            "mp3_converter",
            "from", analyticsFrom,
            "act", "play_song"
        )
    }
}
