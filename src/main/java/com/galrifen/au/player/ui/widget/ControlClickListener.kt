/*
 * Handles the bar's two buttons, with index choosing both the action and the meaning of target.
 * Index 0 treats target as a Context and opens PlayQueueDialog; index 1 treats it as the
 * AudioControllerView and acts on its current mPlayStatus.
 */
package com.galrifen.au.player.ui.widget

import android.content.Context
import android.view.View
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.ui.dialog.PlayQueueDialog

class ControlClickListener(private val index: Int, private val target: Any) :View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                // A target of the wrong type fails here with a ClassCastException.
                val context = target as Context
                PlayQueueDialog(context).show()
                AnalyticsHelper.getInstance().recordEvent("music_bar_action", "act", "bar_queue")
            }
            1 -> {
                val playStatus = (target as AudioControllerView).mPlayStatus
                // Statuses 0, 5 and 6 call play with the view's current bean, 2 and 4 pause, and 3
                // resumes. Any other status, such as 7, does nothing and records no event.
                when (playStatus) {
                    0 -> {
                        AnalyticsHelper.getInstance().recordEvent("music_bar_action", "act", "bar_play")
                        AudioClientManager.getInstance().play(target.mAudioInfoBean)
                    }
                    2, 4 -> {
                        AudioClientManager.getInstance().pause()
                        AnalyticsHelper.getInstance().recordEvent("music_bar_action", "act", "bar_pause")
                    }
                    3 -> {
                        AudioClientManager.getInstance().resume()
                        AnalyticsHelper.getInstance().recordEvent("music_bar_action", "act", "bar_play")
                    }
                    5, 6 -> {
                        AnalyticsHelper.getInstance().recordEvent("music_bar_action", "act", "bar_play")
                        AudioClientManager.getInstance().play(target.mAudioInfoBean)
                    }
                }
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
