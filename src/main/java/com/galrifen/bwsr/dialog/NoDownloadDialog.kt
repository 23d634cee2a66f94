/*
 * Shows a dialog with two actions and reports a page view for the no_video_source event each time
 * its view is created. The first action's background switches between a gradient and a flat color
 * with its enabled state, and tapping it only closes the dialog. The second action hands the
 * dialog to the optional feedback callback and then closes it. The callback is read at tap time,
 * so it can be set through the field or the chainable setter at any point before the tap.
 */
package com.galrifen.bwsr.dialog

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.veltetor.videoplaymd.R
import com.valvatec.base.dialog.BaseDialog
import com.galrifen.browser.BrowserReporter
import com.galrifen.skin.content.res.SkinResources

class NoDownloadDialog : BaseDialog() {

    @JvmField
    var feedBackCallback: ((dialog: NoDownloadDialog) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.ba, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actionSubscribe =
            getView()!!.findViewById<AppCompatTextView>(R.id.hr)
        val context = requireContext()
        // One pixel radius from the dimension resource rounds both background shapes alike.
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.u2)
        val startColor = SkinResources.getColor(context, R.color.browserAccent)
        val endColor = SkinResources.getColor(context, R.color.browserPrimary)
        val solidColor = SkinResources.getColor(context, R.color.be)
        // Gradient background while enabled, solid background while disabled
        val enabledDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(startColor, endColor)
        )
        enabledDrawable.cornerRadius = cornerRadius.toFloat()
        val disabledDrawable = GradientDrawable()
        disabledDrawable.setColor(solidColor)
        disabledDrawable.shape = GradientDrawable.RECTANGLE
        // With a radius of 0 the rectangle keeps square corners, so the call is skipped.
        if (cornerRadius != 0) {
            disabledDrawable.cornerRadius = cornerRadius.toFloat()
        }
        val selector = StateListDrawable()
        // StateListDrawable uses the first state set that matches, so the enabled entry comes
        // first and the negated entry covers every disabled case.
        selector.addState(intArrayOf(android.R.attr.state_enabled), enabledDrawable)
        selector.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
        actionSubscribe.background = selector

        BrowserReporter.instance.reportPageView("no_video_source")

        getView()!!.findViewById<AppCompatTextView>(R.id.hr).setOnClickListener { dismissAllowingStateLoss() }
        getView()!!.findViewById<AppCompatTextView>(R.id.hu).setOnClickListener {
            // The callback runs before the dismiss call, with this dialog as its argument.
            feedBackCallback?.invoke(this)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns the same dialog so the setter can be chained after construction.
     */
    fun setFeedbackCallback(feedBackCallback: ((NoDownloadDialog) -> Unit)?): NoDownloadDialog {
        this.feedBackCallback = feedBackCallback
        return this
    }
}
