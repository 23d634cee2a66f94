/*
 * Places a tinted text bubble beside an anchor view chosen by each subclass and keeps it matched
 * to the anchor's visibility and the screen orientation. resetTouch rebuilds the bubble in the k9
 * container, measures it and has the subclass position it. A global layout listener then reacts to
 * the anchor appearing or disappearing, and an orientation listener stored in GuideManager
 * repositions the bubble on portrait/landscape switches. release removes the bubble and the
 * listener and drops the container reference.
 */
package com.galrifen.pl.ui.guide.step

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.skin.content.res.SkinResources

abstract class BubbleGuideStep(
    tag: String,
    autoHide: Boolean
) : BaseGuideStep(tag, autoHide) {

    var guideLayout: FrameLayout? = null
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    abstract fun getAnchorViewId(): Int
    abstract fun getBubbleTextRes(): Int
    abstract fun getBubbleBgRes(): Int

    abstract fun onTargetShown()
    abstract fun positionBubble(
        anchor: View,
        contentView: ViewGroup,
        guideLayout: FrameLayout
    )

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun resetTouch(contentView: ViewGroup) {
        super.resetTouch(contentView)
        contentView.findViewById<FrameLayout>(R.id.k9)?.apply {
            // The previous listener is removed before guideLayout and layoutListener are replaced,
            // so repeated calls do not stack listeners on the container.
            guideLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            guideLayout = this
            removeAllViews()
            // Without the anchor, the container is left empty and no listeners are added.
            val anchorView = contentView.findViewById<View>(getAnchorViewId()) ?: return
            val bubbleView = LayoutInflater.from(contentView.context).inflate(R.layout.jt, contentView, false)
            val container = bubbleView.findViewById<FrameLayout>(R.id.k5)
            val textView = bubbleView.findViewById<TextView>(R.id.a8d)
            textView.text = contentView.resources.getString(getBubbleTextRes())
            val bgBubble = contentView.resources.getDrawable(getBubbleBgRes())
                .also {
                    // SRC_IN keeps the drawable's shape and alpha but paints it in the skin's
                    // primary color.
                    it.setColorFilter(
                        SkinResources.getColor(
                            contentView.context,
                            R.color.player_ui_colorPrimary
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
            container.setBackgroundDrawable(bgBubble)
            // (1 shl 30) - 1 is the largest size a MeasureSpec holds; with UNSPECIFIED the bubble
            // measures at its wanted size, which positionBubble can then read.
            val matchParentSpec = View.MeasureSpec.makeMeasureSpec(
                (1 shl 30) - 1, View.MeasureSpec.UNSPECIFIED
            )
            addView(bubbleView)
            measure(matchParentSpec, matchParentSpec)
            positionBubble(anchorView, contentView, this)

            // Only changes of anchorView.isShown are acted on. For example, an anchor hidden at
            // setup that later shows triggers onTargetShown and a reposition once, and hiding it
            // again makes the bubble INVISIBLE.
            var lastState = anchorView.isShown

            fun lazyCheckShow() {
                if (lastState != anchorView.isShown) {
                    if (anchorView.isShown) {
                        onTargetShown()
                        container.visibility = View.VISIBLE
                        guideLayout?.apply {
                            positionBubble(anchorView, contentView, this)
                        }
                    } else {
                        container.visibility = View.INVISIBLE
                    }
                    lastState = anchorView.isShown
                }
            }
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                lazyCheckShow()
            }
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            // Replaces the shared listener with one bound to this anchor; release disables it
            // through the base class.
            GuideManager.orientationListener =
                BubbleOrientationListener(contentView, anchorView, contentView.context, 3).apply {
                    enable()
                }
        }
    }

    override fun release(contentView: ViewGroup?) {
        super.release(contentView)
        guideLayout?.removeAllViews()
        guideLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        guideLayout = null
    }

    inner class BubbleOrientationListener(
        private val contentView: ViewGroup,
        private val anchorView: View,
        context: Context,
        rate: Int
    ) : OrientationEventListener(context, rate) {

        var lastState = GuideManager.isPortrait()

        /**
         * The angle is ignored and only GuideManager.isPortrait() is compared with the last value,
         * so one reposition is posted per portrait/landscape switch.
         */
        override fun onOrientationChanged(orientation: Int) {
            if (lastState != GuideManager.isPortrait()) {
                lastState = GuideManager.isPortrait()
                contentView.post(BubbleShowRunnable())
            }
        }

        inner class BubbleShowRunnable : Runnable {
            override fun run() {
                // guideLayout is read when the runnable runs, so a step released in the meantime
                // repositions nothing.
                guideLayout?.apply {
                    positionBubble(anchorView, contentView, this@apply)
                }
            }
        }

    }
}
