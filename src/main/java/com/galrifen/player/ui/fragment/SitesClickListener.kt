/*
 * Turns a click into one of four home-screen actions picked by the kind given at construction.
 * Each action goes through the owning fragment's nav controller or view and is paired with an
 * analytics report. One instance is made per button, so this class serves the current-site card,
 * its close icon, the search bar and the downloads icon.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.widget.SkinCompatFrameLayout

// kind: 0 open current site, 1 close current site, 2 search, 3 download manager
class SitesClickListener(private val kind: Int, private val fragment: SitesFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kinds outside 0 to 3 fall to the else branch, which throws NullPointerException on
        // click.
        when(kind) {
            0 -> {
                // Passes no URL to the browser arguments, unlike the search case, which picks a
                // start destination instead.
                fragment.findNavController().navigateSafe(R.id.action_to_browser, BrowserContainerFragment.createArgs(null))
                PublishHostLocator.getHostBuilder("browser_continue").put("act", "click").report()
            }
            1 -> {
                // Tabs are deleted before the card is hidden; the card stays hidden until
                // showSiteBrowser next finds a selected tab.
                BrowserTabManager.deleteAllTabs()
                fragment.view!!.findViewById<SkinCompatFrameLayout>(R.id.ag8).visibility = View.GONE
                PublishHostLocator.getHostBuilder("browser_continue").put("act", "close").report()
            }
            2 -> {
                // The bundle selects the browser graph's start destination and tags the referrer
                // as sites.
                val bundle = Bundle()
                bundle.putInt(
                    "startDestination",
                    R.id.d7
                )
                bundle.putString("refer", "sites")
                fragment.findNavController().navigateSafe(R.id.action_to_browser, bundle)
                EventTracker.getInstance().logEvent("socialapp_homepage_action", "act", "search")
            }
            3 -> {
                EventTracker.getInstance().logEvent("socialapp_homepage_action", "act", "download_manager")
                fragment.findNavController().navigateSafe(R.id.action_downloads, DownloadsFragment.createArguments("socialapp_homepage"))
            }
            else -> throw NullPointerException()
        }

    }
}
