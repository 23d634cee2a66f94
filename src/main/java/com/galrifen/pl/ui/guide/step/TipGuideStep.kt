/*
 * Shows the bubble for guide step 2 above the anchor R.id.xz and gives that same view a short
 * bounce. resetTouch starts the bounce and keeps it in animator and tipImage, and release cancels
 * it and clears both. When the target is shown it builds a "new_user_guide" record with page
 * "pop_up".
 */
package com.galrifen.pl.ui.guide.step

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.widget.TipImageView
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.ui.SVGAnimationView

class TipGuideStep(tag: String, isPopUpWindow: Boolean) :
    BubbleGuideStep(tag, isPopUpWindow) {

    override fun getBubbleBgRes() = R.drawable.ox

    override fun getBubbleTextRes() = R.string.s9

    override fun onTargetShown() {
        val from = getPageSource()
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", from)
            .put("page", "pop_up")
            .setMode(newUserGuideTimes)
    }

    override fun getAnchorViewId() = R.id.xz

    override fun getStepIndex() = 2

    override fun positionBubble(
        anchorView: View,
        panelParent: ViewGroup,
        bubbleParent: FrameLayout
    ) {
        val rect = getRelativeRect(anchorView, panelParent)
        // Unlike the More and Speed bubbles there is no l3 inset: right 1000, width 300 and
        // padding 16 give x 684.
        val x = if (b.isRtl(anchorView.context)) {
            rect.left + bubbleParent.measuredWidth - b.getScreenWidth(anchorView.context)
        } else {
            rect.right - bubbleParent.measuredWidth - panelParent.paddingLeft
        }
        val y = rect.top - bubbleParent.measuredHeight + getDimenOffset(R.dimen.a3x)
        bubbleParent.translationX = x.toFloat()
        bubbleParent.translationY = y.toFloat()
    }

    var animator: ObjectAnimator? = null

    var tipImage: TipImageView? = null

    override fun resetTouch(panelParent: ViewGroup) {
        super.resetTouch(panelParent)
        // Same id as getAnchorViewId, so the bounced view is the bubble's anchor.
        tipImage = panelParent.findViewById(R.id.xz)
        val translationYDown = b.dpToPx(panelParent.context, -4f).toFloat()
        val translationYUp = b.dpToPx(panelParent.context, 4f).toFloat()
        // Runs once after 800 ms, moving through 0, -4 dp, +4 dp and back to 0 over 300 ms; a null
        // interpolator makes the motion linear.
        animator = ObjectAnimator.ofFloat(
            tipImage, View.TRANSLATION_Y,
            0f,
            translationYDown,
            translationYUp,
            0f
        ).apply {
            duration = 300
            startDelay = 800L
            interpolator = null
            addListener(OwnerAnimatorListener(this@TipGuideStep))
            start()
        }
        panelParent.findViewById<SVGAnimationView?>(R.id.yc)?.let {
            panelParent.removeView(it)
        }
    }

    override fun release(panelParent: ViewGroup?) {
        super.release(panelParent)
        // Listeners are removed before cancel so that cancel's callbacks never reach
        // OwnerAnimatorListener. translationY is reset to 0 because cancel leaves the image
        // wherever the bounce stopped.
        animator?.let {
            it.removeAllListeners()
            it.cancel()
            tipImage?.translationY = 0f
            animator = null
            tipImage = null
        }
    }
}
