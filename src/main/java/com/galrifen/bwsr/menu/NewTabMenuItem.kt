/*
 * Adds a "new tab" entry to the browser screen's overflow menu. A tap reports the click and then
 * either opens an active tab or, once the manager's tab limit is reached, shows a short toast.
 */
package com.galrifen.bwsr.menu

import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.veltetor.videoplaymd.R
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.page.BrowserFragment
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.publish.BrowserMenuItem

internal class NewTabMenuItem : BrowserMenuItem {

    override fun id(): Int {
        return R.id.action_menu_new_tab
    }

    override fun createMenuItem(menu: Menu): MenuItem {
        return menu
            .add(0, R.id.action_menu_new_tab, 0, R.string.dx)
            .setIcon(R.drawable.ta)
            .setShowAsActionFlags(0)
    }

    override fun onMenuItemClick(fragment: BrowserFragment, item: MenuItem) {
        // If there is no active tab, the click does nothing, not even the report.
        val tab = BrowserTabManager.activeTab ?: return
        BrowserReporter.instance.reportClick(
            "new_tab",
            fragment.pageName(),
            mapOf("isHome" to (tab.url == BrowserTab.DEFAULT_URL))
        )
        // Once the limit is reached, no tab is created and the user sees only the toast message.
        if (!BrowserTabManager.isTabLimitReached()) {
            // Only isActive is passed, so the new tab's URL comes from addTabWithUrl's default
            // parameter.
            BrowserTabManager.addTabWithUrl(isActive = true)
        } else {
            Toast.makeText(
                fragment.requireContext(),
                fragment.getString(R.string.e9), Toast.LENGTH_SHORT
            ).show()
        }
    }
}
