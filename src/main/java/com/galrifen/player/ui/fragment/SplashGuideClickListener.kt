/*
 * Handles the guide screen's buttons for SplashGuideFragment, with action 0 as the advance button
 * and action 1 as skip. Both paths log an "open_screen_guide" event with the fragment's from
 * value. Both also share the fragment's isStartNext flag, so once either path has started the next
 * step, neither invokes setOnStartListener again unless that flag is cleared. The advance path
 * pages the view pager forward until it reaches the last page or paging is disabled, and then it
 * runs the start sequence.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.player.ui.widget.NotKeyTabWoWoViewPaper

class SplashGuideClickListener(
    private val action: Int,
    private val fragment: SplashGuideFragment,
) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The scroll duration is set before any page change, so the animated move below
                // uses 600 ms.
                fragment.requireView().findViewById<NotKeyTabWoWoViewPaper>(R.id.adm)
                    .setScrollDuration(600)

                when (fragment.requireView().findViewById<NotKeyTabWoWoViewPaper>(R.id.adm).currentItem) {
                    0 -> {
                        AnalyticsHelper.getInstance().recordEvents(
                            "open_screen_guide",
                            "from", fragment.from,
                            "act", "next"
                        )
                    }
                    1 -> {
                        AnalyticsHelper.getInstance().recordEvents(
                            "open_screen_guide",
                            "from", fragment.from,
                            "act", "got_it"
                        )
                    }
                    // Elapsed time is whole seconds since openTime; 12,500 ms logs "12".
                    2 -> {
                        AnalyticsHelper.getInstance().recordEvents(
                            "open_screen_guide",
                            "from", fragment.from,
                            "act", "start",
                            "time", ((System.currentTimeMillis() - fragment.openTime) / 1000).toString()
                        )
                    }
                }

                val noKey =
                    fragment.requireView()
                        .findViewById<NotKeyTabWoWoViewPaper>(R.id.adm)
                // This throws if the pager has no adapter. With three pages, pages 0 and 1 advance
                // and page 2 falls through to the start sequence.
                if (noKey.pageSwitchEnabled && noKey.getCurrentItem() != noKey.getAdapter()!!
                        .getCount() - 1
                ) {
                    noKey.setCurrentItem(noKey.getCurrentItem() + 1, true)
                } else {
                    // The guard makes the start sequence run once even if the button is tapped
                    // repeatedly.
                    if (!fragment.isStartNext) {
                        fragment.isStartNext = true

                        fragment.requireView().findViewById<NotKeyTabWoWoViewPaper>(R.id.adm)
                            .setCurrentItem(2)

                        // Every child of the container is hidden and a progress bar is shown while
                        // the start listener proceeds.
                        val container = fragment.requireView().findViewById<FrameLayout>(R.id.de)
                        repeat(container.childCount) {
                            fragment.requireView().findViewById<FrameLayout>(R.id.de)
                                .getChildAt(it).visibility = View.GONE
                        }
                        fragment.requireView()
                            .findViewById<ProgressBar>(R.id.a3v).visibility = View.VISIBLE

                        fragment.setOnStartListener?.invoke()
                    }
                }
            }
            1 -> {
                // Skip does nothing once the start sequence or an earlier skip has set the flag.
                if (fragment.isStartNext) return
                fragment.isStartNext = true
                AnalyticsHelper.getInstance().recordEvents(
                    "open_screen_guide",
                    "from", fragment.from,
                    "act", "skip",
                    "time", ((System.currentTimeMillis() - fragment.openTime) / 1000).toString()
                )
                // The listener is invoked before the skip label is hidden and the progress bar is
                // shown.
                fragment.setOnStartListener?.invoke()
                fragment.requireView().findViewById<TextView>(R.id.aay).visibility = View.INVISIBLE
                fragment.requireView()
                    .findViewById<ProgressBar>(R.id.a36).visibility = View.VISIBLE
            }
        }

    }
}
