/*
 * After suspending for 800 ms, logs a guide impression. If the site list lies below the toolbar,
 * it then overlays a SiteGuideView on the content view that highlights the list's rect. The
 * overlay clears isShowingSiteGuide when it removes itself. A lifecycle observer also removes the
 * overlay, clears the flag and unregisters itself at ON_STOP. The has_show_home_sites_guide
 * preference is set only when the overlay was actually added. Being suspend, the function must be
 * called from a coroutine.
 */
package com.galrifen.player.ui.fragment

import android.graphics.Rect
import android.os.Build
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.player.ui.views.HomeToolBar
import com.galrifen.player.ui.widget.SiteGuideView
import com.galrifen.player.utils.EventTracker

import kotlinx.coroutines.delay
suspend fun VideoHomeFragment.showSitesGuide() {
    delay(800L)
    EventTracker.getInstance().logEvent("pirated_website_action", "act", "imp_guide")
    val rectSite = Rect()
    val decorView = contentView as ViewGroup

    requireView().findViewById<RecyclerView>(R.id.a1b).getGlobalVisibleRect(rectSite)
    // The top inset falls back to the status bar height when root window insets are not yet
    // available.
    val topMargin: Int = ViewCompat.getRootWindowInsets(decorView)?.systemWindowInsetTop
        ?: StatusBarUtils.getStatusBarHeight(requireContext())
    // shift the visible rect by the top inset so it matches the content view's coordinates
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        rectSite.top -= topMargin
        rectSite.bottom -= topMargin
    }
    var needShow = false
    // For example, a list top at 400 screen px with a 60 px inset becomes 340. With the toolbar
    // bottom at 200 the guide is shown, while a list scrolled up under the toolbar gets no guide.
    if (rectSite.top >= requireView().findViewById<HomeToolBar>(R.id.mc).bottom) {
        val siteGuideView = SiteGuideView(
            requireContext()
        )
        siteGuideView.setRemoveCallback {
            isShowingSiteGuide = false
        }
        decorView.addView(siteGuideView)
        siteGuideView.setSitesRect(rectSite)

        siteGuideView.requestFocus()

        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    (siteGuideView.parent as? ViewGroup)?.removeView(siteGuideView)
                    isShowingSiteGuide = false
                    lifecycle.removeObserver(this)
                }
            }
        }
        lifecycle.addObserver(observer)
        needShow = true
    }
    if (needShow) {
        AudioPreferences.putBoolean2("has_show_home_sites_guide", true)
    }
}
