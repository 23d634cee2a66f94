/*
 * Adds a bookmarks entry to the browser screen's menu and opens the bookmark page when it is
 * tapped. Because setShowAsActionFlags(0) is used, the entry stays in the overflow menu rather
 * than the action bar. Each click is reported first, and then navigation runs.
 */
package com.galrifen.bwsr.menu

import android.view.Menu
import android.view.MenuItem
import com.veltetor.videoplaymd.R
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.page.BrowserBookmarkFragmentArgs
import com.galrifen.bwsr.page.BrowserFragment
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.publish.BrowserMenuItem

internal class BookmarkMenuItem : BrowserMenuItem {

    override fun id(): Int {
        return R.id.action_menu_go_bookmarks
    }

    override fun createMenuItem(menu: Menu): MenuItem {
        return menu
            .add(0, R.id.action_menu_go_bookmarks, 0, R.string.cy)
            .setIcon(R.drawable.sm)
            .setShowAsActionFlags(0)
    }

    override fun onMenuItemClick(fragment: BrowserFragment, item: MenuItem) {
        // If there is no active tab, the click does nothing, not even the report.
        val tab = BrowserTabManager.activeTab ?: return
        BrowserReporter.instance.reportClick(
            "bookmark",
            fragment.pageName(),
            mapOf("isHome" to (tab.url == BrowserTab.DEFAULT_URL))
        )
        // The fragment's refer argument is passed on, so the bookmark page gets the same referrer.
        fragment.navigate(
            R.id.action_browserFragment_to_browserBookmarkFragment,
            BrowserBookmarkFragmentArgs(fragment.args.refer).toBundle()
        )
    }
}
