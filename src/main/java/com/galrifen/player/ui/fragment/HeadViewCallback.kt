package com.galrifen.player.ui.fragment

/**
 * The home list's head callbacks: 0 runs when the video list starts its first grid animation and
 * records that time; 1 runs on each nested pre-scroll and marks that the user has scrolled.
 */
class HeadViewCallback(private val type: Int, private val fragment: VideoHomeFragment) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> fragment.lastAnimationTime = System.currentTimeMillis()
            1 -> fragment.isFirstScroll = false
        }
    }
}
