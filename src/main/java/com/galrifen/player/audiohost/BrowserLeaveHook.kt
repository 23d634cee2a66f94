/*
 * Adds a "leave" entry to the browser menu and hooks a browser event handler into the dispatcher.
 * Tapping the entry logs an "imp" event and opens a confirmation dialog. Confirming closes every
 * tab, quits the browser and logs "yes". Cancelling logs "cancel". All three events go to the
 * "browser_leave" host builder, keyed by "act".
 */
package com.galrifen.player.audiohost

import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.veltetor.videoplaymd.R
import com.valvatec.base.dialog.WarnDialog
import com.galrifen.bwsr.helper.BizDispatcher
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.page.BrowserFragment
import com.galrifen.bwsr.publish.BrowserEventListener
import com.galrifen.bwsr.publish.BrowserMenuItem
import com.galrifen.bwsr.publish.BrowserMenuRegistry
import com.galrifen.bwsr.publish.BrowserStateListener
import com.galrifen.bwsr.publish.ListenerRegistry
import com.galrifen.feature.base.publish.PublishHostLocator

class BrowserLeaveHook : ListenerRegistry {
    /**
     * The registry must actually be a BrowserMenuRegistry, or the cast throws ClassCastException.
     * A new LeaveMenuItem is added on every call.
     */
    override fun addStateListener(registry: BrowserStateListener) {
        (registry as BrowserMenuRegistry).add(LeaveMenuItem())
    }

    /**
     * The same cast rule applies here: the argument must be a BizDispatcher.
     */
    override fun addEventListener(registry: BrowserEventListener) {
        (registry as BizDispatcher).addBiz(BrowserEventImpl())
    }

    class LeaveMenuItem : BrowserMenuItem {
        override fun id(): Int = R.id.action_browser_menu_leave

        /**
         * This is one shared instance, reused as the negative-button handler of every leave
         * dialog, so it must not hold per-dialog state.
         */
        private class CancelClick : (View) -> Unit {
            override fun invoke(it: View) {
                PublishHostLocator
                    .getHostBuilder("browser_leave")
                    .put("act", "cancel")
                    .send()
            }

            companion object {
                val CANCEL_CLICK = CancelClick()
            }
        }

        /**
         * Passing 0 to setShowAsActionFlags is SHOW_AS_ACTION_NEVER, which keeps the entry in the
         * overflow menu rather than on the action bar.
         */
        override fun createMenuItem(menu: Menu): MenuItem {
            return menu.add(
                Menu.NONE, R.id.action_browser_menu_leave, Menu.NONE, R.string.leave
            ).setIcon(R.drawable.ic_browser_leave).setShowAsActionFlags(0)
        }

        /**
         * The "imp" event is sent before the dialog is built, so it is logged even if showing the
         * dialog fails.
         */
        override fun onMenuItemClick(fragment: BrowserFragment, item: MenuItem) {
            PublishHostLocator.getHostBuilder("browser_leave")
                .put("act", "imp")
                .send()
            WarnDialog()
                .setTitle(fragment.getString(R.string.leave))
                .setContent(fragment.getString(R.string.close_and_leave))
                .setNegativeButton(fragment.getString(R.string.cancel))
                .setNegativeClick(CancelClick.CANCEL_CLICK)
                .setPositiveButton(fragment.getString(R.string.confirm))
                .setPositiveClick {
                    // Tabs are deleted before quitBrowser(false) is called, so the browser exits
                    // with no tabs left.
                    BrowserTabManager.deleteAllTabs()
                    fragment.quitBrowser(false)
                    PublishHostLocator.getHostBuilder("browser_leave")
                        .put("act", "yes")
                        .send()
                }
                .show(fragment.childFragmentManager, "browser_exit_dialog")
        }
    }
}
