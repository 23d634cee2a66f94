/*
 * Shows the fast-forward gesture tutorial, the guide step with id 1, over the player. resetTouch
 * pauses playback and reveals the second gesture panel with an SVGA animation. It wires a got-it
 * button that restores the player and calls GuideManager.advanceStep, and a skip link that opens
 * the skip dialog, logging each action to the "new_user_guide" host builder. It also installs an
 * orientation listener, stored in GuideManager.orientationListener, that redoes the panel layout
 * on a portrait/landscape switch. onEnter and release both hide the guide layer, and onEnter also
 * resumes the player.
 */
package com.galrifen.pl.ui.guide.step

import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.controller.views.PlayerTouchView
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.skin.content.res.SkinResources

class FastForwardGuideStep(tag: String, autoHide: Boolean) :
    BaseGuideStep(tag, autoHide) {

    override fun resetTouch(contentView: ViewGroup) {
        super.resetTouch(contentView)
        // Returns before pausing anything when inflateGestureLayer yields null.
        val parent = inflateGestureLayer(contentView) ?: return

        clearGuideLayer(contentView)

        // Playback stays paused while the tutorial shows; restorePlayerView resumes it on got-it.
        if (playerPresenter.isPlaying()) {
            playerPresenter.pause()
        }

        parent.visibility = View.VISIBLE
        val flParent = parent.findViewById<FrameLayout>(R.id.ks)
        val flPart2 = parent.findViewById<ConstraintLayout>(R.id.ku)
        val svgPart2 = flPart2.findViewById<SVGAnimationView>(R.id.a4d)
        setupTouchGuide(contentView, "screen_guide_gotit", {
            svgPart2.stepToFrame(0, true)
        }, null)

        flPart2.findViewById<View>(R.id.df).run {
            background = DrawableUtils.createRippleBackground(
                b.dpToPx(5),
                SkinResources.getColor(contentView.context, R.color.player_ui_colorPrimary), 0, 0, 0, 28
            )
            // The player is restored before advancing. The duration event is sent only when
            // lastGuideTime was set by showing id 0, in whole seconds (95400 ms gives "95").
            setOnClickListener {
                restorePlayerView(contentView)
                GuideManager.advanceStep(sessionTag, contentView, getStepIndex())
                PublishHostLocator.getHostBuilder("new_user_guide").put("from", getPageSource())
                    .put("page", "screen_guide_gotit")
                    .put("act", "got_it")
                    .setMode(newUserGuideTimes)
                GuideManager.lastGuideTime?.let {
                    PublishHostLocator.getHostBuilder("new_user_guide").put("from", getPageSource())
                        .put("page", "screen_guide_gotit")
                        .put("ges_duration", ((System.currentTimeMillis() - it) / 1000).toString())
                        .setMode(newUserGuideTimes)
                }
            }
        }

        // Hides every panel in the container, then shows only the second one.
        hideChildren(flParent)
        flPart2.visibility = View.VISIBLE
        svgPart2.playFile("fast_forward.svga", null)

        parent.findViewById<TextView>(R.id.aay).run {
            visibility = View.VISIBLE
            setOnClickListener {
                showSkipDialog(contentView, "screen_guide_gotit")
                PublishHostLocator.getHostBuilder("new_user_guide").put("from", getPageSource())
                    .put("page", "screen_guide_gotit")
                    .put("act", "skip")
                    .setMode(newUserGuideTimes)
            }
        }

        val svgViewList = listOf<View>(
            parent.findViewById(R.id.qi),
            parent.findViewById(R.id.q1),
            parent.findViewById(R.id.a4d)
        )

        updateSvgVisibility(svgViewList)
        updateConstraints(contentView)

        val orientationEventListener =
            object : OrientationEventListener(contentView.context, SensorManager.SENSOR_DELAY_NORMAL) {
                // Tracks display rotation rather than the sensor angle, and redoes layout only on
                // a real portrait/landscape switch, since onOrientationChanged fires on every
                // sensor angle change.
                var isPortrait = GuideManager.isPortrait()
                override fun onOrientationChanged(i: Int) {
                    if (isPortrait == GuideManager.isPortrait())
                        return
                    isPortrait = GuideManager.isPortrait()
                    updateSvgVisibility(svgViewList)
                    updateConstraints(contentView)
                }
            }
        orientationEventListener.enable()
        // showStep disabled the previous listener before calling resetTouch, so this one replaces
        // it.
        GuideManager.orientationListener = orientationEventListener

        // Logs the page impression each time the step is set up.
        PublishHostLocator.getHostBuilder("new_user_guide").put("from", getPageSource())
            .put("page", "screen_guide_gotit")
            .setMode(newUserGuideTimes)
    }

    /**
     * Undoes resetTouch's effect on the player: hides the guide layer, restarts paused playback,
     * re-enables clicks on the touch view and hides the controls when they are a
     * PlayerControlView.
     */
    fun restorePlayerView(contentView: ViewGroup) {
        val guideView = contentView.findViewById<View>(R.id.y9)
        guideView?.visibility = View.GONE
        if (!playerPresenter.isPlaying()) {
            playerPresenter.start()
        }
        val playerTouchView = contentView.findViewById<PlayerTouchView>(R.id.cy)
        if (playerTouchView != null) {
            playerTouchView.setCanClick(true)
        }
        (playerPresenter.controllerViews as? com.galrifen.pl.ui.controller.views.PlayerControlView)?.hide()
    }

    /**
     * Pins t3's top to the parent, since connect with id 0 targets the parent. In portrait its
     * bottom also goes to the parent; in landscape it ends at the top of the got-it button df.
     */
    fun updateConstraints(contentView: ViewGroup) {
        val constraintLayout = contentView.findViewById<ConstraintLayout>(R.id.ku)
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.connect(R.id.t3, ConstraintSet.TOP, 0, ConstraintSet.TOP)
        if (GuideManager.isPortrait()) {
            constraintSet.connect(R.id.t3, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
        } else {
            constraintSet.connect(R.id.t3, ConstraintSet.BOTTOM, R.id.df, ConstraintSet.TOP)
        }
        constraintLayout.setConstraintSet(constraintSet)
    }

    override fun onEnter(contentView: ViewGroup) {
        restorePlayerView(contentView)
    }

    /**
     * GuideManager stores and compares this id in advanceStep.
     */
    override fun getStepIndex(): Int {
        return 1
    }

    /**
     * Accepts a null view, which GuideManager.hideSteps(null) passes from openGuide.
     */
    override fun release(contentView: ViewGroup?) {
        super.release(contentView)
        contentView?.findViewById<View>(R.id.y9)?.run {
            visibility = View.GONE
        }
    }

}
