/*
 * Decides what follows the splash. If shouldShowGuide is false, it goes straight to the main page
 * with the callback's from value. Otherwise it builds a guide fragment whose start listener does
 * that navigation, logs the tracking event and records the pause duration. It then attaches the
 * fragment to the host only when the host is added, cancelling the pending event first. Despite
 * its name, invokeSuspend does not suspend.
 */
package com.galrifen.player.ui.activities

import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.fragment.SplashGuideFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PullUpReporter

class SplashGuideCoroutine(
    private val callback: SplashFragment.PreloadGuideImage.PreloadCallback,
    private val shouldShowGuide: Boolean,
) {
    fun invokeSuspend() {
        if (shouldShowGuide) {
            callback.guideImage.let { guideImage ->
                val mSplashGuideFragment = SplashGuideFragment()
                // pauseDuration is the number of ms since sessionStartTime. For example, a session
                // started at 10000 and tapped at 13500 gives 3500.
                mSplashGuideFragment.setOnStartListener = {
                    callback.guideImage.fragment.splashGuideToMainPage(
                        callback.guideImage.from
                    )
                    EventTracker.getInstance().logEventPairs(
                        "open_screen_guide",
                        "page",
                        "home_video_tab",
                        "from",
                        callback.guideImage.from
                    )
                    PullUpReporter.pauseDuration =
                        System.currentTimeMillis() - PullUpReporter.sessionStartTime
                }
                mSplashGuideFragment.from = guideImage.from
                // This keeps the child fragment manager of a host that is not attached from being
                // used.
                if (guideImage.fragment.isAdded) {
                    guideImage.event.cancel()
                    guideImage.fragment.childFragmentManager.beginTransaction()
                        .apply {
                            add(R.id.a3h, mSplashGuideFragment)
                            // Allows the commit even after the host state has been saved, but the
                            // addition may then be lost on restore.
                            commitAllowingStateLoss()
                        }
                }
                // Set even when the host was not added, so the reference can point to a fragment
                // that was never committed.
                guideImage.fragment.mSplashGuideFragment = mSplashGuideFragment
            }
        } else {
            callback.guideImage.fragment.splashGuideToMainPage(
                callback.guideImage.from
            )
        }
    }
}
