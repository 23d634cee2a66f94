/*
 * Asks the user for feedback, with a feedback button and a not-now button. initView logs an
 * impression, styles the text area and the feedback button with skin colors, and wires both
 * buttons. Each button logs its own rate_feedback action and then dismisses the dialog. The
 * feedback path also opens the base URL with a #fb fragment in the browser container when it can
 * navigate there.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.didiglobal.booster.instrument.sharedpreferences.io.dpToPx
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.AppConstants
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.fragment.BrowserContainerFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources

class FeedbackDialog(context: Context, private val rate:Int, val from:String) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.cx
    override fun getBackgroundColor(): Int = Color.TRANSPARENT

    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance()
            .logEventPairs("rate_feedback", "from", from, "act", "imp")

        val clText = findViewById<ConstraintLayout>(R.id.fl)
        // The text area gets a rectangle filled with the skin's second-page background color and 4
        // dp corners; the radius check only skips the corners if dpToPx returned 0.
        val bgColor = SkinResources.getColor(context, R.color.secondPageBackgroundColor)
        val radius = dpToPx(4)
        val drawable = GradientDrawable()
        drawable.setColor(bgColor)
        drawable.shape = GradientDrawable.RECTANGLE
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        clText.background = drawable

        // Gives the feedback button a ripple background in the skin's primary color, passing 21 dp
        // to createRippleBackground.
        findViewById<TextView>(R.id.aad).background = DrawableUtils.createRippleBackground(
            dpToPx(21)
            ,SkinResources.getColor(context,R.color.colorPrimary))

        findViewById<TextView>(R.id.aad).setOnClickListener {
            handleFeedback()
        }

        findViewById<TextView>(R.id.a_u).setOnClickListener {
            EventTracker.getInstance()
                .logEventPairs("rate_feedback", "from", from, "act", "not_now")
            dismiss()
        }
    }

    private fun handleFeedback() {
        // Recorded through AnalyticsHelper with from fixed to rate_guide, separate from the
        // rate_feedback event below that carries the dialog's own from.
        AnalyticsHelper.getInstance().recordEvents(
            "feedback_page",
            "act",
            "click",
            "from",
            "rate_guide"
        )
        val activity = ActivityStack.getInstance().currentActivity
        // Navigation happens only when the current activity is MainActivity with a navController;
        // otherwise the browser is skipped, but the event is still logged and the dialog still
        // dismissed.
        if (activity is MainActivity && activity.navController != null) {
            activity.navController!!.navigateSafe(
                R.id.action_to_browser,
                BrowserContainerFragment.getNavigationArgs(
                    AppConstants.getBaseUrl() + "#fb",
                    "",
                    true
                )
            )
        }
        EventTracker.getInstance()
            .logEventPairs("rate_feedback", "from", from, "act", "feedback")
        dismiss()
    }
}
