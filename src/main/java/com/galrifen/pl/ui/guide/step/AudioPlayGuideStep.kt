/*
 * Runs guide step 3, which shows a bubble tip under the screen lock button while a background icon
 * keeps turning on its Y axis. resetTouch builds and starts the animator and reports the step. The
 * listener restarts the animator each time it ends, and release stops it.
 */
package com.galrifen.pl.ui.guide.step

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.newUserGuideTimes

class AudioPlayGuideStep(tag: String, isOverlay: Boolean) : BubbleGuideStep(tag, isOverlay) {

    override fun getStepIndex(): Int = 3

    override fun getBubbleBgRes(): Int = R.drawable.bg_guide_bubble
    override fun getBubbleTextRes(): Int = R.string.guide_audio_play_tip

    override fun getAnchorViewId(): Int = R.id.screen_lock_button

    var icon: ImageView? = null
    var rotateAnimator: ObjectAnimator? = null

    override fun resetTouch(contentView: ViewGroup) {
        super.resetTouch(contentView)
        icon = contentView.findViewById(R.id.background_icon)
        // Each run waits 800 ms and then turns for 1500 ms. startDelay applies on every start()
        // the listener makes, so there is one turn about every 2300 ms.
        rotateAnimator = ObjectAnimator.ofFloat(icon, View.ROTATION_Y, 0f, 360f).apply {
            duration = 1500
            startDelay = 800
            addListener(RotateAnimatorListener(this@AudioPlayGuideStep))
        }
        rotateAnimator?.start()
        onTargetShown()
    }

    override fun onTargetShown() {
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", getPageSource())
            .put("page", "audio_play")
            .setMode(newUserGuideTimes)
    }

    override fun positionBubble(anchorView: View, contentView: ViewGroup, bubbleLayout: FrameLayout) {
        val anchorRect = getRelativeRect(anchorView, contentView)
        val x = if (b.isRtl(anchorView.context)) {
            anchorRect.left + bubbleLayout.measuredWidth - b.getScreenWidth(anchorView.context) - getDimenOffset(R.dimen.guide_bubble_margin)
        } else {
            // Aligns the bubble's right edge near the anchor's right edge. For example, anchor
            // right 900, bubble width 300, margin 16 and padding 0 give 616. The bubble then sits
            // at the anchor's bottom edge.
            anchorRect.right - bubbleLayout.measuredWidth + getDimenOffset(R.dimen.guide_bubble_margin) - contentView.paddingLeft
        }
        bubbleLayout.translationX = x.toFloat()
        bubbleLayout.translationY = anchorRect.bottom.toFloat()
    }

    override fun release(contentView: ViewGroup?) {
        super.release(contentView)
        rotateAnimator?.run {
            // Listeners are removed first because cancel also ends the animation, and the end
            // callback would otherwise start it again.
            removeAllListeners()
            cancel()
            rotateAnimator = null
        }
        // Cancel leaves the icon at whatever angle it had reached.
        icon?.rotationY = 0f
        icon = null
    }
}
