/*
 * Shows the bubble for guide step 8, anchored to view R.id.ad9 and placed just below it. When the
 * target is shown it builds a "new_user_guide" record through PublishHostLocator with page "more"
 * and the page source. When touch is reset it also removes the SVGAnimationView with id yc from
 * the panel.
 */
package com.galrifen.pl.ui.guide.step

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.ui.SVGAnimationView

class MoreGuideStep(tag: String, isPopUpWindow: Boolean) : BubbleGuideStep(tag, isPopUpWindow) {

    override fun getBubbleBgRes() = R.drawable.oz

    override fun getBubbleTextRes() = R.string.s_

    override fun onTargetShown() {
        val from = getPageSource()
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", from)
            .put("page", "more")
            .setMode(newUserGuideTimes)
    }

    override fun getAnchorViewId() = R.id.ad9

    override fun getStepIndex() = 8

    override fun positionBubble(
        anchorView: View,
        panelParent: ViewGroup,
        bubbleParent: FrameLayout
    ) {
        val rect = getRelativeRect(anchorView, panelParent)
        // x becomes the bubble's translationX. In the else branch the bubble's right edge lines up
        // with the anchor's right edge, less panel padding and the l3 offset: right 1000, width
        // 300, padding 16 and offset 24 give 660.
        val x = if (b.isRtl(anchorView.context)) {
            rect.left + bubbleParent.measuredWidth - b.getScreenWidth(anchorView.context) + getDimenOffset(
                R.dimen.l3
            )
        } else {
            rect.right - bubbleParent.measuredWidth - panelParent.paddingLeft - getDimenOffset(R.dimen.l3)
        }
        // The bubble's top sits at the anchor's bottom, so it hangs below the target.
        val y = rect.bottom
        bubbleParent.translationX = x.toFloat()
        bubbleParent.translationY = y.toFloat()
    }

    override fun resetTouch(panelParent: ViewGroup) {
        super.resetTouch(panelParent)
        panelParent.findViewById<SVGAnimationView?>(R.id.yc)?.let {
            panelParent.removeView(it)
        }
    }
}
