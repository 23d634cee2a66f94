/*
 * Shows the bubble for guide step 5 above the view R.id.z7. When the target is shown it builds a
 * "new_user_guide" record with page "speed" through PublishHostLocator.
 */
package com.galrifen.pl.ui.guide.step

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.newUserGuideTimes

class SpeedGuideStep(tag: String, isPopUpWindow: Boolean) :
    BubbleGuideStep(tag, isPopUpWindow) {

    override fun getBubbleBgRes() = R.drawable.ox

    override fun getBubbleTextRes() = R.string.sb

    override fun onTargetShown() {
        val from = getPageSource()
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", from)
            .put("page", "speed")
            .setMode(newUserGuideTimes)
    }

    override fun getAnchorViewId() = R.id.z7

    override fun getStepIndex() = 5

    override fun positionBubble(
        anchorView: View,
        panelParent: ViewGroup,
        bubbleParent: FrameLayout
    ) {
        val rect = getRelativeRect(anchorView, panelParent)
        // In the else branch the bubble's right edge aligns with the anchor's right edge, less
        // panel padding and the l3 offset.
        val x = if (b.isRtl(anchorView.context)) {
            rect.left + bubbleParent.measuredWidth - b.getScreenWidth(anchorView.context) + getDimenOffset(
                R.dimen.l3
            )
        } else {
            rect.right - bubbleParent.measuredWidth - panelParent.paddingLeft - getDimenOffset(R.dimen.l3)
        }
        // The bubble's bottom meets the anchor's top and is then moved down by a3x: top 1500,
        // height 200 and offset 12 give y 1312.
        val y = rect.top - bubbleParent.measuredHeight + getDimenOffset(R.dimen.a3x)
        bubbleParent.translationX = x.toFloat()
        bubbleParent.translationY = y.toFloat()
    }
}
