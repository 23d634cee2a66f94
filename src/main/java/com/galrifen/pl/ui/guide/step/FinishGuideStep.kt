/*
 * Final guide step: it pauses playback, shows the finish dialog, tears down the guide layer and
 * orientation listener, and reports the congratulations page. When the dialog is dismissed,
 * playback resumes unless isRateUs is set, the tutorial duration is reported and GuideManager
 * dismisses the guide.
 */
package com.galrifen.pl.ui.guide.step

import android.content.DialogInterface
import android.view.ViewGroup
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.guide.GuideFinishDialog
import com.galrifen.pl.ui.guide.GuideManager

class FinishGuideStep(
    tag: String,
    autoHide: Boolean
) : BaseGuideStep(tag, autoHide) {

    override fun getStepIndex(): Int = 9

    override fun resetTouch(contentView: ViewGroup) {
        super.resetTouch(contentView)
        b.getActivity(contentView.context)?.apply {
            if (playerPresenter.isPlaying()) {
                playerPresenter.pause()
            }
            GuideFinishDialog(this, getPageSource()).apply {
                setOnDismissListener(FinishDismissListener(this, this@FinishGuideStep, contentView))
                show()
            }

        }
        clearGuideLayer(contentView)
        GuideManager.orientationListener?.disable()
        // Unlike the base release, the shared listener is cleared here, not only disabled.
        GuideManager.orientationListener = null
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", getPageSource())
            .put("page", "congratulations")
            .setMode(newUserGuideTimes)

    }

    class FinishDismissListener(
        private val dialog: GuideFinishDialog,
        private val step: FinishGuideStep,
        private val contentView: ViewGroup
    ) : DialogInterface.OnDismissListener {

        override fun onDismiss(di: DialogInterface?) {
            // A player that is already playing is left as is.
            if (!dialog.isRateUs && !step.playerPresenter.isPlaying()) {
                step.playerPresenter.start()
            }
            // Duration is sent in whole seconds since lastGuideTime, so a start 125,400 ms earlier
            // gives "125"; with no start time nothing is sent.
            GuideManager.lastGuideTime?.apply {
                PublishHostLocator.getHostBuilder("new_user_guide")
                    .put("from", step.getPageSource())
                    .put("page", "congratulations")
                    .put(
                        "tutorial_duration",
                        ((System.currentTimeMillis() - this) / 1000).toString()
                    )
                    .setMode(newUserGuideTimes)
            }
            GuideManager.dismissAll(contentView)
        }
    }
}
