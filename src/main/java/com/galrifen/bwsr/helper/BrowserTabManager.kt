/*
 * Keeps the browser's open tabs in one in-memory list and mirrors adds, updates and deletes to the
 * tab table through background coroutines, unless FLAG_NO_DB is set in flags. Changes to the list
 * or the active tab are reported to the one listener. The active tab's row id is saved as a
 * preference for later restore. Each database access builds the shared database on first use,
 * guarded by a lock on BrowserDatabase.
 */
package com.galrifen.bwsr.helper

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.CommonEnv
import com.galrifen.bwsr.db.BrowserDatabase
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.preference.PreferenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BrowserTabManager {

    // When set, tabs live in memory only and are never written to the database
    const val FLAG_NO_DB = 0x00000010

    val tabs = mutableListOf<BrowserTab>()

    var listener: TabListener? = null

    var activeTab: BrowserTab? = null
        private set
    var flags: Int = 0

    fun getTabCount(): Int {
        val tabCount = tabs.size
        c.logInfo("BrowserTabHelper", "get Tab size=${tabCount}")
        return tabCount
    }

    fun addNewTab(tab: BrowserTab, isActive: Boolean) {
        c.logInfo("BrowserTabHelper", "create Tab ${isActive}")
        // The current active tab's preview is saved before any switch, even when the new tab will
        // not become active.
        BrowserPreviewCache.instance.saveTabPreview(activeTab)
        BrowserCoroutineScope.instance.launchInScope {
            if (!hasFlag(FLAG_NO_DB)) {
                val entity = tab.toEntity()
                // The IO insert returns the row id that becomes tab.id, so the tab joins the list
                // and can be selected only after it has its id.
                val id = withContext(Dispatchers.IO) {
                    val context = CommonEnv.getContext()
                    // Checked again inside the lock because another coroutine may have built the
                    // database between the first check and the lock, so only one instance is kept.
                    val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                        BrowserDatabase.INSTANCE
                            ?: BrowserDatabase.buildDatabase(context).also { BrowserDatabase.INSTANCE = it }
                    }
                    val dao = database.browserTabDao()
                    dao.insert(entity)
                }
                tab.id = id
            }
            tabs.add(tab)
            listener?.onTabCountChanged(tabs.size)
            if (isActive) setActiveTab(tab)
        }
    }

    fun setActiveTab(tab: BrowserTab) {
        // Selecting the same tab again neither notifies the listener nor rewrites the preference.
        if (activeTab == tab) return
        c.logInfo("BrowserTabHelper", "active Tab ${tab}")
        assignActiveTab(tab)
        // Only positive ids are stored, so a tab without a database row is never saved as the
        // selection.
        if (!hasFlag(FLAG_NO_DB) && tab.id > 0) {
            PreferenceUtils.putValue("_selected_tab_id", tab.id)
        }
    }

    fun deleteTab(tab: BrowserTab) {
        c.logInfo("BrowserTabHelper", "del Tab ${tab}")
        // The tab is removed before a replacement is picked, so tabs.last() cannot return the
        // deleted tab.
        tabs.remove(tab)
        listener?.onTabCountChanged(tabs.size)
        BrowserPreviewCache.instance.deleteTabPreview(tab.id)
        if (tab == activeTab) {
            if (tabs.isNotEmpty()) {
                // Fall back to the parent tab if it is still open, otherwise to the last tab
                if (tab.parentId != null) {
                    // Example: the deleted active tab has parentId 5 but no open tab has id 5, so
                    // the last tab becomes active.
                    setActiveTab(
                        tabs.firstOrNull { it.id == tab.parentId }
                            ?: tabs.last())
                } else {
                    setActiveTab(tabs.last())
                }
            } else assignActiveTab(null)
        }
        tab.destroyWebView()
        if (!hasFlag(FLAG_NO_DB)) {
            BrowserCoroutineScope.instance.launchInScope(Dispatchers.IO) {
                val context = CommonEnv.getContext()
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(context).also { BrowserDatabase.INSTANCE = it }
                }
                // deletedRows is 0 when no row had this id.
                val deletedRows = database.browserTabDao()
                    .deleteById(tab.id)
                c.logDebug("BrowserTabHelper", "delete db ${tab.id} r=${deletedRows}")
            }
        }
    }

    fun deleteAllTabs() {
        c.logInfo("BrowserTabHelper", "del all Tab")
        if (!hasFlag(FLAG_NO_DB)) {
            // Zero is stored so no deleted tab can be restored, matching the positive-id rule in
            // setActiveTab.
            PreferenceUtils.putValue("_selected_tab_id", 0L)
        }
        for (tab in tabs) {
            BrowserPreviewCache.instance.deleteTabPreview(tab.id)
            tab.destroyWebView()
        }
        tabs.clear()
        listener?.onTabCountChanged(tabs.size)
        // The listener first receives count 0, then the old active tab and null.
        assignActiveTab(null)
        if (!hasFlag(FLAG_NO_DB)) {
            BrowserCoroutineScope.instance.launchInScope(Dispatchers.IO) {
                val context = CommonEnv.getContext()
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(context).also { BrowserDatabase.INSTANCE = it }
                }
                database.browserTabDao().clearAll()
            }
        }
    }

    fun hasFlag(flag: Int): Boolean {
        // Every bit of flag must be set: flags 0x30 with FLAG_NO_DB gives 0x10 == 0x10, which is
        // true.
        return (flags and flag) == flag
    }

    fun assignActiveTab(tab: BrowserTab?) {
        val oldTab = activeTab
        activeTab = tab
        listener?.onActiveTabChanged(oldTab, tab)
    }

    /** Adds the tabs not held yet and makes the last one active (a restore without a saved selection). */
    fun addTabs(list: List<BrowserTab>) {
        // Tabs already held are skipped, and the count callback fires only when at least one tab
        // was added.
        list.filterNot { it in tabs }.let { if (it.isNotEmpty()) { tabs.addAll(it); listener?.onTabCountChanged(tabs.size) } }
        list.lastOrNull()?.let { setActiveTab(it) }
    }

    fun addTabWithUrl(url: String = BrowserTab.DEFAULT_URL, isActive: Boolean, parentId: Long? = null) {
        val tab = BrowserTab(url = url, parentId = parentId)
        // The tab gets its id and joins the list later, inside addNewTab's coroutine.
        addNewTab(tab, isActive)
    }

    fun updateTab(tab: BrowserTab) {
        if (!hasFlag(FLAG_NO_DB)) {
            // The entity is built on the calling thread before the IO coroutine starts.
            val entity = tab.toEntity()
            BrowserCoroutineScope.instance.launchInScope(Dispatchers.IO) {
                val context = CommonEnv.getContext()
                val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
                    BrowserDatabase.INSTANCE
                        ?: BrowserDatabase.buildDatabase(context).also { BrowserDatabase.INSTANCE = it }
                }
                val dao = database.browserTabDao()
                dao.update(entity)
            }
        }
    }

    fun isTabLimitReached(): Boolean {
        // A count of 49 returns false and 50 returns true.
        return getTabCount() >= 50
    }

    interface TabListener {
        fun onTabCountChanged(count: Int)
        fun onActiveTabChanged(old: BrowserTab?, new: BrowserTab?)
    }

}
