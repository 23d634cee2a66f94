/*
 * Runs the rotate step of the guide by pausing playback and turning the gesture layer into a
 * prompt that plays orientation.svga. It then waits for the device to turn landscape or for the
 * prompt to be tapped. Either way GuideManager.orientationListener is disabled and
 * onRotateCallback runs. Each showing and each automatic rotation hand a "new_user_guide" record
 * to PublishHostLocator.
 */
package com.galrifen.pl.ui.guide.step

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.guide.GuideManager
import com.galrifen.pl.ui.ui.SVGAnimationView

class RotateGuideStep(tag: String, isPopUpWindow: Boolean = true) :
    BaseGuideStep(tag, isPopUpWindow) {

    override fun getStepIndex() = -1

    /**
     * Run when the step completes; while it is null, completing only disables the listener.
     */
    var onRotateCallback: (() -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun resetTouch(panelParent: ViewGroup) {
        super.resetTouch(panelParent)
        // Nothing happens if the gesture layer cannot be inflated, and the guide layer is cleared
        // only after that check.
        val rotateLayout = inflateGestureLayer(panelParent) ?: return
        clearGuideLayer(panelParent)
        if (playerPresenter.isPlaying()) {
            playerPresenter.pause()
        }
        rotateLayout.setOnTouchListener(null)
        rotateLayout.visibility = View.VISIBLE
        val rotateTv = rotateLayout.findViewById<TextView>(R.id.aay)
        rotateTv.visibility = View.GONE
        val gestureBar = rotateLayout.findViewById<FrameLayout>(R.id.ks)
        hideChildren(gestureBar)
        val clOrientation = rotateLayout.findViewById<ConstraintLayout>(R.id.fd)
        clOrientation.visibility = View.VISIBLE
        val svgOrientation = rotateLayout.findViewById<SVGAnimationView>(R.id.a4f)
        svgOrientation.playFile("orientation.svga", null)
        // Kept on GuideManager rather than in a local so code outside this step can disable it.
        GuideManager.orientationListener = object : OrientationEventListener(
            panelParent.context, SensorManager.SENSOR_DELAY_NORMAL
        ) {
            private var rotated = false
            override fun onOrientationChanged(orientation: Int) {
                // This reads the current configuration, not the sensor angle, so it fires on the
                // first sensor callback after the screen is landscape. rotated keeps it to one
                // report even if more callbacks arrive.
                val isLandScape: Boolean =
                    panelParent.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                if (isLandScape && !rotated) {
                    GuideManager.orientationListener?.disable()
                    onRotateCallback?.invoke()
                    rotated = true
                    val from = getPageSource()
                    PublishHostLocator.getHostBuilder("new_user_guide")
                        .put("from", from)
                        .put("page", "rotate")
                        .put("act", "auto_rotate")
                        .setMode(newUserGuideTimes)
                }
            }
        }.apply {
            enable()
        }
        val from = getPageSource()
        PublishHostLocator.getHostBuilder("new_user_guide")
            .put("from", from)
            .put("page", "rotate")
            .setMode(newUserGuideTimes)
        // A tap ends the step the same way but records no auto_rotate event.
        clOrientation.setOnClickListener {
            GuideManager.orientationListener?.disable()
            onRotateCallback?.invoke()
        }
    }

}
