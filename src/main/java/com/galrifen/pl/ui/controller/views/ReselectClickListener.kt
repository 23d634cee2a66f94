/*
 * On a reselect click, records a "reselect" event for A-B repeat, hides the banner, overlay and
 * controller container, then shows the repeat view and restarts frame extraction.
 */
package com.galrifen.pl.ui.controller.views

import android.view.View
import com.galrifen.feature.base.publish.PublishHostLocator

internal class ReselectClickListener(
    private val controller: PlayerControlView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PublishHostLocator.getHostBuilder("AB_repeat")
            .put("act", "reselect").submit()
        controller.run {
            bannerLayout!!.visibility = View.GONE
            hideOverlay()
            controllerContainer!!.visibility = View.GONE
            setShowAbRepeat(true)
            obtainRepeatView().run {
                sourceTag = "reselect"
                mPlayerPresenter.start()
                val presenter = mPlayerPresenter
                val videoInfo = presenter.videoInfo
                try {
                    // A missing videoInfo throws inside the try, so any failure is only printed
                    // and the repeat view is still shown.
                    presenter.startFrameExtract(videoInfo!!.getFilePath())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                rootView?.alpha = 1f
                visibility = View.VISIBLE
            }
        }
    }
}
