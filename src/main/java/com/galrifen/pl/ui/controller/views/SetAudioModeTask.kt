/*
 * Looks up or adds an audio entry for the given path and stores it on the presenter's video info.
 * If the presenter then reports video-to-audio mode, it updates a label on the controller's root
 * view.
 */
package com.galrifen.pl.ui.controller.views

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.veltetor.videoplaymd.R
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.ui.mvp.PlayerPresenter

class SetAudioModeTask(
    private val controller: PlayerControlView,
    private val presenter: PlayerPresenter, private val path: String
) :
    Runnable {
    override fun run() {
        presenter.videoInfo!!.videoInfo.videoToAudio =
            AudioDataManager.queryOrAddAudioByPath(path)
        if (presenter.isVideoToAudio()) {
            // Posting runs the label change on the root view's UI thread, so this task itself may
            // run on another thread.
            controller.rootView.post(object : Runnable {
                override fun run() {
                    val tvAudio = controller.rootView.findViewById<TextView>(
                        R.id.a9b
                    )
                    tvAudio.setText(R.string.pw)
                    // Sets only the start-side drawable at its intrinsic bounds and clears the
                    // top, end and bottom drawables.
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        tvAudio, controller.context
                            .resources
                            .getDrawable(R.drawable.z4),
                        null,
                        null, null
                    )
                }
            })
        }
    }
}
