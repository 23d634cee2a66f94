/*
 * Keeps a shared list of fragments and, in one pass, sets or clears the bottom padding of each
 * one's content view, leaving the start, top and end padding unchanged.
 */
package com.galrifen.player.music

import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseFragment

internal object FragmentPaddingHelper {
    /**
     * This object never removes entries, and it skips any fragment whose content view is null.
     */
    val fragments = mutableListOf<BaseFragment>()
    fun applyBottomPadding(display: Boolean) {
        fragments.forEach {
            val contentView = it.contentView
            contentView?.let { content ->
                content.setPaddingRelative(
                    content.paddingStart,
                    content.paddingTop,
                    content.paddingEnd,
                    if (display) {
                        content.context.resources
                            .getDimension(R.dimen.a03)
                            .toInt()
                    } else {
                        0
                    }
                )
            }
        }
    }
}
