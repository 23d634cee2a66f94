/*
 * Runs guide step 4, which places an SVGA click hint over the full screen button and reports the
 * step. Each time the device switches between portrait and landscape, the hint is placed again.
 * addClickHint returns true when the container or the button is missing, and resetTouch then stops
 * before it registers the listener or sends the report.
 */
package com.galrifen.pl.ui.guide.step

import android.graphics.Rect
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.ui.SVGAnimationView

/**
 * Guide step that shows a click hint animation on the full screen button.
 */
class BackToVideoGuideStep(tag: String, isOverlay: Boolean) : BaseGuideStep(tag, isOverlay) {

    override fun getStepIndex(): Int = 4

    override fun resetTouch(contentView: ViewGroup) {
        super.resetTouch(contentView)
        // A missing container or button ends the step setup here.
        if (addClickHint(contentView)) return
        clearGuideLayer(contentView)

        // This is kept and updated inside the listener, so only a real switch between portrait and
        // landscape does work, not every sensor reading.
        var isPortrait = GuideManager.isPortrait()
        val orientationListener = object : OrientationEventListener(contentView.context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if (isPortrait != GuideManager.isPortrait()) {
                    // The old hint is removed at once so it is not shown at a stale position
                    // during the delay.
                    val svgAnimationView = contentView.findViewById<SVGAnimationView>(R.id.ani_guide_click_hint)
                    if (svgAnimationView != null) {
                        (svgAnimationView.parent as? ViewGroup)?.removeView(svgAnimationView)
                    }
                    contentView.postDelayed({
                        addClickHint(contentView)
                    }, 500)
                    isPortrait = GuideManager.isPortrait()
                }
            }
        }
        orientationListener.enable()
        // This replaces any listener stored earlier. Another step disables the one held here.
        GuideManager.orientationListener = orientationListener

        // ===== 数据上报：步骤展示 =====
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", getPageSource())
            .put("page", "back_to_video")
            .setMode(newUserGuideTimes)
    }

    fun addClickHint(contentView: ViewGroup): Boolean {
        val svgGuideContainer = contentView.findViewById<ViewGroup>(R.id.svg_guide_container)
            ?: return true
        val fullScreenButton = contentView.findViewById<View>(R.id.full_screen_button)
            ?: return true

        // Removing any earlier hint keeps repeated calls from stacking duplicates.
        val oldSvgAnimationView = contentView.findViewById<SVGAnimationView>(R.id.ani_guide_click_hint)
        if (oldSvgAnimationView != null) {
            (oldSvgAnimationView.parent as? ViewGroup)?.removeView(oldSvgAnimationView)
        }

        val svgAnimationView = SVGAnimationView(contentView.context)
        svgAnimationView.layoutParams = ViewGroup.LayoutParams(
            contentView.resources.getDimensionPixelOffset(R.dimen.guide_click_hint_size),
            contentView.resources.getDimensionPixelOffset(R.dimen.guide_click_hint_size)
        )
        svgAnimationView.id = R.id.ani_guide_click_hint
        svgGuideContainer.addView(svgAnimationView)
        svgAnimationView.playFile("player_ui_click.svga")
        val buttonRect = Rect()
        fullScreenButton.getGlobalVisibleRect(buttonRect)
        val x = buttonRect.right
        val y = buttonRect.bottom
        svgAnimationView.scaleType = ImageView.ScaleType.FIT_XY
        // The hint's right edge lines up with the button's right edge, and it is centred on the
        // button's bottom edge. For example, right 1080, bottom 600 and size 120 give translations
        // 960 and 540.
        svgAnimationView.translationX = (x - svgAnimationView.layoutParams.width).toFloat()
        svgAnimationView.translationY = (y - svgAnimationView.layoutParams.height / 2).toFloat()
        return false
    }
}
