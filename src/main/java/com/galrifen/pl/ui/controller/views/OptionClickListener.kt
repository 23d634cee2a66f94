/*
 * Handles taps on the two option buttons of a VideoRecorderView: each tap sends a recorder_action
 * report with the owner's type string and then hides the owner.
 */
package com.galrifen.pl.ui.controller.views

import android.view.View
import com.galrifen.feature.base.publish.PublishHostLocator

class OptionClickListener constructor(
    private val index: Int,
    private val owner: VideoRecorderView,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Index 0 reports confirm and 1 reports cancel. Any other index does nothing.
        when (index) {
            0 -> {
                PublishHostLocator.getHostBuilder("recorder_action")
                    .put("act", "confirm")
                    .put("type", owner.mTypeReporterStr)
                    .put("from", "started")
                    .build()
                owner.hide()
            }
            1 -> {
                PublishHostLocator.getHostBuilder("recorder_action")
                    .put("act", "cancel")
                    .put("type", owner.mTypeReporterStr)
                    .put("from", "started")
                    .build()
                owner.hide()
            }
        }
    }
}
