/*
 * Runs guide step 0, a gesture guide. It pauses playback, shows the gesture layer with skip and
 * next buttons, and cycles three SVGA demos one at a time. A shared callback hands playback from
 * one demo to the next. An orientation listener redoes visibility and constraints on each
 * portrait/landscape switch. Skip, next and showing the step each send a new_user_guide event.
 */
package com.galrifen.pl.ui.guide.step

import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.opensource.svgaplayer.SVGACallback as c
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.skin.content.res.SkinResources

class ScreenGuideNextStep(tag: String, isOverlay: Boolean) : BaseGuideStep(tag, isOverlay) {

    override fun getStepIndex(): Int = 0

    override fun release(contentView: ViewGroup?) {
        super.release(contentView)
        contentView?.findViewById<View>(R.id.cb_feature_preview)?.visibility = View.GONE
    }

    override fun resetTouch(contentView: ViewGroup) {
        super.resetTouch(contentView)

        // Setup stops if the gesture layer cannot be inflated.
        val layout = inflateGestureLayer(contentView) ?: return
        clearGuideLayer(contentView)
        if (playerPresenter.isPlaying()) {
            playerPresenter.pause()
        }

        layout.visibility = View.VISIBLE
        val skipBtn = layout.findViewById<View>(R.id.btn_skip) as TextView
        skipBtn.visibility = View.VISIBLE
        skipBtn.setOnClickListener {
            showSkipDialog(contentView, "screen_guide_next")
            PublishHostLocator.getHostBuilder("new_user_guide")
                .put("from", getPageSource())
                .put("page", "screen_guide_next")
                .put("act", "skip")
                .setMode(newUserGuideTimes)
        }

        val flContainerView = layout.findViewById<FrameLayout>(R.id.fl_container)
        hideChildren(flContainerView)
        val screenGuide = layout.findViewById<ConstraintLayout>(R.id.cl_screen_guide_contant)
        screenGuide.visibility = View.VISIBLE

        val brightnessSVG = screenGuide.findViewById<SVGAnimationView>(R.id.ani_brightness)
        val zoomSVG = screenGuide.findViewById<SVGAnimationView>(R.id.ini_zoom)
        val volumeSVG = screenGuide.findViewById<SVGAnimationView>(R.id.ani_volume)
        // Brightness and volume are stopped once loaded, so only zoom plays at first.
        brightnessSVG.loadAnimation("brightness.svga", null) {
            brightnessSVG.stopAnimation()
        }
        zoomSVG.playFile("zoom.svga")
        volumeSVG.loadAnimation("volume.svga", null) {
            volumeSVG.stopAnimation()
        }
        // The list order sets the cycle order, and index 0 (zoom) is the one already playing.
        val svgViewList: MutableList<SVGAnimationView> =
            mutableListOf(zoomSVG, brightnessSVG, volumeSVG)
        // One callback instance is shared, so its index and count follow the whole cycle,
        // whichever view repeats.
        val callback = SvgaCycleCallback(svgViewList)
        brightnessSVG.setCallback(callback)
        zoomSVG.setCallback(callback)
        volumeSVG.setCallback(callback)

        updateSvgVisibility(svgViewList)
        updateConstraints(contentView)
        val orientationListener = object : OrientationEventListener(
            contentView.context,
            SensorManager.SENSOR_DELAY_NORMAL
        ) {
            // This is held per listener and updated on each switch, so repeated readings in one
            // orientation do nothing.
            var isPortrait = GuideManager.isPortrait()
            override fun onOrientationChanged(orientation: Int) {
                if (isPortrait != GuideManager.isPortrait()) {
                    isPortrait = GuideManager.isPortrait()
                    updateSvgVisibility(svgViewList)
                    updateConstraints(contentView)
                }
            }
        }
        orientationListener.enable()
        GuideManager.orientationListener = orientationListener
        val next = screenGuide.findViewById<Button>(R.id.btn_next)
        next.background = DrawableUtils.createRippleBackground(
            b.dpToPx(5), SkinResources.getColor(
                contentView.context,
                R.color.player_ui_colorPrimary
            )
        )
        // Advancing also turns off the orientation listener stored in GuideManager, which is the
        // one registered above.
        next.setOnClickListener {
            GuideManager.advanceStep(sessionTag, contentView, stepIndex)
            GuideManager.orientationListener?.disable()
            PublishHostLocator.getHostBuilder("new_user_guide")
                .put("from", getPageSource())
                .put("page", "screen_guide_next")
                .put("act", "next")
                .setMode(newUserGuideTimes)
        }

        // When the gesture ends, all three demos stop.
        setupTouchGuide(contentView, "screen_guide_next", null, onGestureEnd = {
            for (svgView in svgViewList) {
                svgView?.stopAnimation()
            }
        })
        // Type is "1" in portrait and "0" in landscape.
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", getPageSource())
            .put(
                "type",
                if (GuideManager.isPortrait()) "1" else "0"
            )
            .put("page", "screen_guide_next")
            .setMode(newUserGuideTimes)
    }

    /**
     * Rebuilds the constraints of cl_screen_guide from the current layout. The top is always
     * pinned to the parent. The bottom goes to the parent's bottom in portrait and above the next
     * button in landscape.
     */
    fun updateConstraints(contentView: ViewGroup) {

        val screenGuide = contentView.findViewById<ConstraintLayout>(R.id.cl_screen_guide_contant)
        val constraintSet = ConstraintSet()
        constraintSet.clone(screenGuide)
        constraintSet.connect(
            R.id.cl_screen_guide, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.TOP
        )
        if (GuideManager.isPortrait()) {
            constraintSet.connect(
                R.id.cl_screen_guide, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
        } else {
            constraintSet.connect(
                R.id.cl_screen_guide, ConstraintSet.BOTTOM,
                R.id.btn_next, ConstraintSet.TOP
            )
        }
        screenGuide.setConstraintSet(constraintSet)
    }

    /**
     * The list must not be empty, because its size is the divisor in every index step.
     */
    class SvgaCycleCallback(val svgViewList: MutableList<SVGAnimationView>) :
        c {
        var currentIndex = 0
        var count = 0
        override fun onStep(frame: Int, percentage: Double) {
        }

        /**
         * Trace from index 0 and count 0. Zoom repeats, count becomes 1, then the extra increment
         * makes it 2, and the view switches to brightness. Brightness gives 3, which is odd, so it
         * keeps playing; then 4, and it switches to volume. Volume gives 5 and then 6, and it
         * switches back to zoom at index 3. The extra increment keeps count even after zoom, so
         * brightness and volume each play two loops.
         */
        override fun onRepeat() {
            count++
            // On the first view switch at once, otherwise only on every second repeat
            if (currentIndex % svgViewList.size == 0) {
                count++
            } else if (count % 2 != 0) {
                return
            }
            switchView()
        }

        override fun onFinished() {
        }

        override fun onPause() {
        }

        /**
         * The index only grows, and the modulo wraps it onto the list.
         */
        fun switchView() {
            svgViewList[currentIndex % svgViewList.size].stopAnimation()
            currentIndex++
            svgViewList[currentIndex % svgViewList.size].startAnimation()
        }
    }
}
