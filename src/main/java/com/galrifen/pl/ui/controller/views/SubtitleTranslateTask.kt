/*
 * Moves the subtitle layout vertically by a share of the root view's height. The move is clamped
 * so the layout stays between the limits derived from its parent's height.
 */
package com.galrifen.pl.ui.controller.views

import android.view.ViewGroup
import android.widget.LinearLayout
import com.galrifen.pl.ui.subtitle.SubtitleManager
import com.galrifen.pl.ui.ui.widget.SubTitleView

internal class SubtitleTranslateTask(
    private val controller: PlayerControlView,
) : Runnable {

    override fun run() {

        // Offset in pixels: a root height of 1000 and a bottom margin of 0.1 give 100.
        var newTop = controller.rootView.height * SubtitleManager.getBottomMargin(controller.presenter.presenterKey)

        controller.run {
            val subTitleView: LinearLayout = subtitleLayout!!
            // Only a SubTitleView carries the limit ratios, so any other layout is left where it
            // is.
            if (subTitleView is SubTitleView) {
                val topLimit: Float =
                    (subTitleView.parent as ViewGroup).height * subTitleView.topLimitRatio
                val bottomLimit: Float =
                    (subTitleView.parent as ViewGroup).height * subTitleView.bottomLimitRatio
                // For example, with topLimit 100, top 50 and newTop 20, the top would land at 70.
                // The offset becomes 50, which puts the top exactly on the limit; the bottom case
                // does the same against bottomLimit.
                if (topLimit > subTitleView.top + newTop) {
                    newTop = -(subTitleView.top - topLimit)
                } else if (bottomLimit < subTitleView.bottom + newTop) {
                    newTop = bottomLimit - subTitleView.bottom
                }
                subTitleView.translationY = newTop
            }
        }
    }
}
