package com.galrifen.player.ui.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.widget.HomeNestedScrollerView
import com.galrifen.player.utils.EventTracker

/**
 * With operate 0 history is loaded; operate 1 reacts to a scroll.
 */
class HeadViewCallback(
    val operate: Int,
    val fragment: VideoHomeFragment
) : () -> Unit {
    override fun invoke() {
        when (operate) {
            0 -> {
                fragment.initHistory()
            }
            1 -> {
                // The scrollbar fades only while the head is hidden.
                if (fragment.requireView().findViewById<HomeNestedScrollerView>(R.id.mb).isShowHead().not()) {
                    fragment.mVideoListFragment?.fadeOutScrollBar()
                }
                // The swipe-down event is sent only on the first scroll while isFirstScroll is
                // still true.
                if (fragment.isFirstScroll) {
                    fragment.isFirstScroll = false
                    EventTracker.getInstance().logEvent("home_page_action", "act", "swide_down")
                }
            }
        }
    }
}
