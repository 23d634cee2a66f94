/*
 * Handles clicks on the browser page's controls, choosing the action by the type number fixed at
 * construction. Each branch that acts casts target to BrowserFragment, so any other target throws
 * ClassCastException on click. Most branches first report a named click with the fragment's page
 * name, then act on the fragment or on BrowserTabManager's active tab. A type outside 0 to 8 does
 * nothing.
 */
package com.galrifen.bwsr.page

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.helper.BrowserPreviewCache
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.pojo.BrowserTab

class BrowserFragmentClickListener(
    private val type: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // The "more" popup is anchored to the clicked view, so v must be non-null here.
                BrowserReporter.reportClick("more", (target as BrowserFragment).pageName(), null)
                (target as BrowserFragment).showPopupMore(v!!)
            }
            1 -> {
                c.logDebug(
                    "BrowserFragment",
                    "click analyze button, can download=${(target as BrowserFragment).vm().canDownload}"
                )
                (target as BrowserFragment).configureAnalyticsButtonClickEvent()
            }
            2 -> {
                // With no active tab, the tab-switcher tap does nothing: no report, no preview and
                // no navigation.
                BrowserTabManager.activeTab?.let {
                    // isHome tells the report whether the tab is still on the default start page.
                    val isHome = it.url == BrowserTab.DEFAULT_URL
                    BrowserReporter.reportClick(
                        "multi_window",
                        (target as BrowserFragment).pageName(),
                        mapOf("isHome" to isHome)
                    )
                    // The current tab's preview is cached before the tab switcher opens, and the
                    // fragment's refer argument is passed on to it.
                    BrowserPreviewCache.instance.saveTabPreview(it)
                    (target as BrowserFragment).navigate(
                        R.id.action_browserFragment_to_tabSwitcherFragment,
                        TabSwitcherFragmentArgs((target as BrowserFragment).args.refer).toBundle()
                    )
                }
            }
            3 -> {
                // The text shown in view iz, trimmed, is used as the search input.
                var url =
                    (target as BrowserFragment).view!!.findViewById<AppCompatTextView>(R.id.iz)
                        ?.text.toString()
                url = url.trim()
                (target as BrowserFragment).goToSearch(url)
            }
            4 -> {
                BrowserReporter.reportClick(
                    "back",
                    (target as BrowserFragment).pageName(),
                    null
                )
                (target as BrowserFragment).onBackPressed()
            }
            5 -> {
                BrowserReporter.reportClick(
                    "home",
                    (target as BrowserFragment).pageName(),
                    null
                )
                BrowserTabManager.activeTab?.apply {
                    val webView = this.webView
                    // Loads the default page only when the tab has a WebView and is not already on
                    // it, so repeated home taps do not reload it.
                    if (webView != null && this.url != BrowserTab.DEFAULT_URL) {
                        webView.loadUrl(BrowserTab.DEFAULT_URL)
                    }
                }
            }
            6 -> {
                BrowserReporter.reportClick(
                    "close",
                    (target as BrowserFragment).pageName(),
                    null
                )
                (target as BrowserFragment).quitBrowser()
            }
            7 -> {
                BrowserReporter.reportClick(
                    "star",
                    (target as BrowserFragment).pageName(),
                    null
                )
                // The bookmark is toggled only for an existing active tab.
                BrowserTabManager.activeTab?.let { tab ->
                    (target as BrowserFragment).vm().toggleBookmark(tab)
                }
            }
            8 -> {
                BrowserReporter.reportClick(
                    "refresh",
                    (target as BrowserFragment).pageName(),
                    null
                )
                val image =
                    (target as BrowserFragment).view!!.findViewById<AppCompatImageView>(R.id.n1)
                // One full turn around the icon's centre, with the pivot at half its width and
                // height.
                val rotateAnimation = RotateAnimation(
                    0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                rotateAnimation.interpolator = LinearInterpolator()
                rotateAnimation.duration = 500
                // With repeatCount 1 the 500 ms turn plays twice, so it spins for about one second
                // at constant speed.
                rotateAnimation.repeatCount = 1
                image.startAnimation(rotateAnimation)
                // The spin runs even when there is no active tab or WebView to reload.
                BrowserTabManager.activeTab?.let { tab ->
                    tab.webView?.reload()
                }
            }
        }
    }
}
