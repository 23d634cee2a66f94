/*
 * Rebuilds the browser's tab list at startup inside BrowserTabManager's shared tabs, or opens a
 * fresh tab. run() checks manager flags first: flag 32 opens only a home tab, flag 8 wipes stored
 * tabs, and otherwise stored rows are read on the IO dispatcher and turned into tabs with their
 * saved WebView state. Afterwards it adds a home tab, activates the remembered tab, or hands every
 * restored tab to the manager. A null homeUrl falls back to BrowserTab.DEFAULT_URL.
 */
package com.galrifen.bwsr.helper

import android.os.Bundle
import android.os.Parcel
import android.util.Log
import com.galrifen.bs.CommonEnv
import com.galrifen.bwsr.db.BrowserDatabase
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.preference.PreferenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BrowserTabManagerInit(private val homeUrl: String?) {

    suspend fun run() {
        // Flag 32 skips both restoring and clearing: one active home tab is opened and the method
        // returns.
        if (BrowserTabManager.hasFlag(32)) {
            BrowserTabManager.addTabWithUrl(homeUrl ?: BrowserTab.DEFAULT_URL, true)
            return
        }

        var selectedTab: BrowserTab? = null

        if (BrowserTabManager.hasFlag(8)) {
            withContext(Dispatchers.IO) {
                val context = CommonEnv.getContext()
                // The database singleton is built lazily under a lock on BrowserDatabase, with a
                // second INSTANCE check inside the lock so racing callers build it only once.
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(context).also { BrowserDatabase.INSTANCE = it }
                }
                database.browserTabDao().clearAll()
            }
        } else {
            val dbTabs = withContext(Dispatchers.IO) {
                val context = CommonEnv.getContext()
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(context).also { BrowserDatabase.INSTANCE = it }
                }
                database.browserTabDao().getAll()
            }
            // Id of the last selected tab, or 0L if none was saved; with 0L, a restored tab
            // matches only if its id is 0.
            val selectedId: Long = PreferenceUtils.getValue(
                "_selected_tab_id", Long::class.java, 0L
            )
            dbTabs.forEach { dbTab ->
                var tabBundle: Bundle? = null
                // Restore the saved WebView state from the stored parcel bytes
                dbTab.history?.let { data ->
                    val parcel = Parcel.obtain()
                    try {
                        parcel.unmarshall(data, 0, data.size)
                        parcel.setDataPosition(0)
                        tabBundle = parcel.readBundle(Bundle::class.java.classLoader)
                    } catch (e: Exception) {
                        Log.e("BrowserTab", "byteArray to bundle fail", e)
                        tabBundle = null
                    } finally {
                        // Parcels come from a pool, so recycle runs on both success and failure.
                        parcel.recycle()
                    }
                }
                val tab = BrowserTab(
                    dbTab.id,
                    dbTab.url,
                    dbTab.title,
                    dbTab.favicon,
                    dbTab.parentId
                ).apply {
                    webViewState = tabBundle
                }
                if (selectedId == tab.id) {
                    selectedTab = tab
                }
                BrowserTabManager.tabs.add(tab)
            }
            // Listeners get the count once, after every row has been added, not once per tab.
            BrowserTabManager.listener?.onTabCountChanged(BrowserTabManager.tabs.size)
        }

        val tabs = BrowserTabManager.tabs
        // A home tab is added when nothing was restored, which includes every run after clearing
        // with flag 8. It is also added when flag 4 is set and fewer than 50 tabs exist; for
        // example, 3 restored tabs with flag 4 end up as 4 tabs.
        if (tabs.isEmpty() ||
            (BrowserTabManager.hasFlag(4) && tabs.size < 50)
        ) {
            BrowserTabManager.addTabWithUrl(homeUrl ?: BrowserTab.DEFAULT_URL, true)
        } else if (selectedTab != null) {
            // A non-empty homeUrl replaces the remembered tab's URL before that tab becomes
            // active.
            if (!homeUrl.isNullOrEmpty()) {
                selectedTab!!.url = homeUrl
            }
            BrowserTabManager.assignActiveTab(selectedTab!!)
        } else {
            if (!homeUrl.isNullOrEmpty()) {
                selectedTab?.url = homeUrl
            }
            // When no stored id matched, all restored tabs go to addTabs as a copied list.
            BrowserTabManager.addTabs(tabs.toList())
        }
    }
}
