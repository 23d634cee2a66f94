/*
 * Hosts the in-app browser screen. It keeps the active tab of the global tab list attached to its
 * container and wires each BrowserWebView's clients, JavaScript bridge and listeners. It also
 * drives the video-analysis button and dialogs from page check results. Creation registers a
 * reference-counted network watcher, a tab listener and the business dispatcher, and destruction
 * reverses them and destroys every tab's WebView. Tab switches flow through unitTab and initTab,
 * which pair detachWebView with attachWebView/initWebView and are guarded by inited flags, while
 * page scripts report back through ParseCheckListener and ParseDialogCallback to update
 * canDownload, the analyze button and the analysis dialog.
 */
package com.galrifen.bwsr.page

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lib.jscript.VideoReporter
import com.veltetor.videoplaymd.R
import com.valvatec.base.BaseFragment
import com.valvatec.base.helper.NetworkMonitor.NetworkChangeReceiver
import com.valvatec.base.helper.NetworkMonitor
import com.valvatec.base.helper.NetworkChangeCallback
import com.galrifen.browser.BrowserReporter
import com.galrifen.bwsr.analyze.JsObject
import com.galrifen.bwsr.analyze.ScriptHelper
import com.galrifen.bwsr.dialog.AnalyzeDialog
import com.galrifen.bwsr.dialog.NoDownloadDialog
import com.galrifen.bwsr.helper.BizDispatcher
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.helper.BrowserTabManagerInit
import com.galrifen.bwsr.helper.BrowserWebViewManager
import com.galrifen.bwsr.helper.FileChooserHelper
import com.galrifen.bwsr.menu.BookmarkMenuItem
import com.galrifen.bwsr.menu.HistoryMenuItem
import com.galrifen.bwsr.menu.NewTabMenuItem
import com.galrifen.bwsr.parse.ParseCallbackHolder
import com.galrifen.bwsr.parse.ParseCheckListener
import com.galrifen.bwsr.parse.ParseDialogCallback
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.bwsr.publish.ListenerRegistry
import com.galrifen.bwsr.publish.PublishList
import com.galrifen.bwsr.publish.event.DefaultWebChromeClient
import com.galrifen.bwsr.view.BrowserWebView
import com.galrifen.bwsr.view.WebBridgeListener
import com.galrifen.bwsr.view.WebViewStateListener
import com.galrifen.skin.content.res.SkinResources
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements both the dialog callback and the check listener so the parse side can call back into
 * the fragment; vm() supplies the BrowserVM that holds canDownload, report state and page loading.
 */
class BrowserFragment : BaseFragment<BrowserVM>(), ParseDialogCallback, ParseCheckListener {
    /**
     * Config values are bit flags combined in args.config and tested with isConfig; a config of 5
     * enables auto analyze (1) and forced new tab (4) but not nested-scroll locking, since 5 and 2
     * is 0.
     */
    companion object {
        private const val TAG = "BrowserFragment"
        // 分析按钮出现后自动进入分析流程
        const val CONFIG_AUTO_ANALYZE = 1
        // 禁止嵌套滚动并收起导航栏
        const val CONFIG_NESTED_SCROLL = 2
        // 强制新标签页
        const val CONFIG_NEW_TAB = 4
        // 禁用多窗口
        const val CONFIG_SINGLE_WINDOW = 16
    }

    /**
     * Receives lifecycle, WebView and back-press hooks from this fragment; its business list is
     * emptied in onDestroy.
     */
    val mBizManager = BizDispatcher()
    var analyzeDialog: AnalyzeDialog? = null
    /**
     * Its callback points at this fragment only while a WebView is attached: initWebView sets it
     * and detachWebView clears it.
     */
    private val mJsInjector = ParseCallbackHolder()
    val args: BrowserFragmentArgs by navArgs()
    private var argUrl: String? = null
    /**
     * -1 means no saved system UI visibility; setFullScreen stores the value on entering
     * fullscreen and writes it back on exit, and the value survives recreation through the saved
     * state bundle.
     */
    private var systemUIVisibility = -1

    // 是否在 onStart 中清除了导航栏半透明标志
    private var changeNav = false
    /**
     * -1 means there is no cutout mode to restore; it is set only when an API 28+ window had a
     * non-default cutout mode on entering fullscreen.
     */
    private var layoutInDisplayCutoutMode = -1

    /** 分析流程配置，显示分析按钮后直接进入分析 */
    var autoAnalyze: Boolean = false

    /** 页面加载结束 */
    var pageFinished: Boolean = false

    private var forceNewTab = false

    /**
     * Cleared here whenever the analyze button is hidden; while true, the button click skips
     * reloading the page, and a sub view detach re-shows the button.
     */
    var pendingAnalyticsButtonShow: Boolean = false

    /**
     * Shared listener added to NetworkMonitor.listeners in onCreate and removed in onDestroy; a
     * disconnect warns the user and closes any open analysis dialog.
     */
    private val monitor = object : NetworkMonitor.NetworkListener {
        override fun onNetworkTypeChanged(networkType: String) {
        }

        override fun onDisconnected() {
            Toast.makeText(requireContext(), R.string.e0, Toast.LENGTH_LONG).show()
            analyzeDialog?.dismissAllowingStateLoss()
        }
    }

    override fun layoutId(): Int = R.layout.bd

    override fun pageName(): String = "browser_home"

    override fun getNavigateId(): Int = R.id.d3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册网络监听，首次注册时初始化网络状态
        val context = requireContext()
        // NetworkMonitor state is process-wide and reference counted. Only the instance that
        // raises the count to 1 registers with the system, so with two browser fragments alive the
        // second only logs and the count reaches 2.
        val initCount = NetworkMonitor.initCount
        if (initCount.incrementAndGet() == 1) {
            // API 21+ uses a ConnectivityManager callback for any network, older versions the
            // connectivity broadcast; a failed registration leaves the stored handle null, so
            // onDestroy has nothing to unregister.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val request = NetworkRequest.Builder().build()
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                try {
                    val callback = NetworkChangeCallback(context)
                    manager.registerNetworkCallback(request, callback)
                    NetworkMonitor.networkCallback = callback
                } catch (e: Exception) {
                    NetworkMonitor.networkCallback = null
                    c.logWarn("NetworkMonitor", "regNetCallback error, $e")
                }
            } else {
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                try {
                    val receiver = NetworkChangeReceiver(context)
                    NetworkMonitor.receiver = receiver
                    context.registerReceiver(receiver, filter)
                } catch (e: Exception) {
                    NetworkMonitor.receiver = null
                    c.logWarn("NetworkMonitor", "regNetReceiver error, $e")
                }
            }
            // The initial type is computed once here; configureAnalyticsButtonClickEvent compares
            // the cached value with "not_net" to block analysis while offline.
            NetworkMonitor.networkType = if (NetworkMonitor.isNetworkConnected(context)) {
                b.getNetworkType(context)
            } else {
                "not_net"
            }
        } else {
            c.logWarn("NetworkMonitor", "init count = ${initCount.get()}")
        }
        val listeners = NetworkMonitor.listeners
        // The list is shared across instances, so the membership check and the add happen under
        // its lock to keep a single entry.
        synchronized(listeners) {
            if (!listeners.contains(monitor)) {
                listeners.add(monitor)
            }
        }

        LiveEventBus.config("event_load_url").lifecycleObserverAlwaysActive(false)
        // Restores the pre-fullscreen visibility across recreation, using -1 when nothing was
        // saved.
        systemUIVisibility = savedInstanceState?.getInt("key_system_ui_visibility") ?: -1
        // URLs posted under "event_load_url" are loaded into the active tab through visit, with
        // the observer bound to this fragment's lifecycle.
        com.google.android.material.internal.c.get("event_load_url", String::class.java)
                .observe(this, Observer<String> { url ->
                    visit(url)
                })
        vm().bindVmEventHandler(this, "event_url_start", UrlLoadStartAction)
        // Bookmark state arrives as a nullable Boolean; anything other than true, including null,
        // shows the not-bookmarked icon.
        vm().bindVmEventHandler(this, "event_is_bookmark") { action: Any? ->
            val isBookmark = action as Boolean?
            c.logInfo(TAG, "EVENT_IS_BOOKMARK: $isBookmark")
            getView()!!.findViewById<AppCompatImageView>(R.id.cs)
                    .setImageResource(if (isBookmark == true) R.drawable.so else R.drawable.sm)
        }
        // This fragment becomes the manager's single tab listener; onDestroy sets it back to null.
        BrowserTabManager.listener = object : BrowserTabManager.TabListener {
            override fun onTabCountChanged(number: Int) {
                // The count text is refreshed only once the fragment has started.
                lifecycleScope.launchWhenStarted {
                    getView()!!.findViewById<TextView>(R.id.a6d)?.text =
                            BrowserTabManager.getTabCount().toString()
                }
            }

            // The previous tab is always detached, but the new one is attached only at STARTED or
            // later; onViewCreated also attaches the active tab when the view is built.
            override fun onActiveTabChanged(previous: BrowserTab?, current: BrowserTab?) {
                if (previous != null) {
                    unitTab(previous)
                }
                if (current != null && lifecycle.currentState >= Lifecycle.State.STARTED) {
                    initTab(current)
                }
            }
        }
        // The tab manager receives the same flag set, and its async init runs with the navigation
        // URL.
        BrowserTabManager.flags = args.config
        val url = args.url
        lifecycleScope.launch {
            BrowserTabManagerInit(url).run()
        }
        argUrl = args.url
        BrowserReporter.refer = args.refer
        // Flags are read once here; autoAnalyze can change at runtime afterwards, while
        // forceNewTab keeps the value read.
        autoAnalyze = isConfig(CONFIG_AUTO_ANALYZE)
        forceNewTab = isConfig(CONFIG_NEW_TAB)

        AppJoint.service(ListenerRegistry::class.java).addEventListener(mBizManager)

        // The dispatcher is registered as an event listener before it is told the fragment is
        // ready.
        mBizManager.onFragmentReady(this, savedInstanceState)
    }

    override fun onDestroy() {
        vm().log()

        // The tab count is reported before the tabs are cleared below.
        BrowserReporter.reportEvent("browser_tab", mapOf("count" to BrowserTabManager.getTabCount()))

        // Business hooks run first, then their list is emptied so nothing keeps dispatching to
        // this fragment.
        mBizManager.onDestroy()
        mBizManager.bizList.clear()

        val listeners = NetworkMonitor.listeners
        synchronized(listeners) {
            listeners.remove(monitor)
        }
        val context = requireContext()
        val initCount = NetworkMonitor.initCount
        // Mirror of onCreate: only the last instance to leave, taking the count to 0, unregisters
        // the callback or receiver, nulls the stored handle and clears the network type.
        if (initCount.decrementAndGet() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                try {
                    val callback = NetworkMonitor.networkCallback
                    if (callback != null) {
                        manager.unregisterNetworkCallback(callback)
                        NetworkMonitor.networkCallback = null
                    }
                } catch (e: Exception) {
                    c.logWarn("NetworkMonitor", "ungisterNetworkChangeL error, $e")
                }
            } else {
                try {
                    val receiver = NetworkMonitor.receiver
                    if (receiver != null) {
                        context.unregisterReceiver(receiver)
                        NetworkMonitor.receiver = null
                    }
                } catch (e: Exception) {
                    c.logWarn("NetworkMonitor", "unregisterNetworkChange error, $e")
                }
            }
            NetworkMonitor.networkType = ""
        } else {
            c.logWarn("NetworkMonitor", "unit count = ${initCount.get()}")
        }

        // The fragment owns the global tab state: every tab's WebView is destroyed and the manager
        // is reset, so a new BrowserFragment starts from an empty tab list with no listener or
        // active tab.
        for (tab in BrowserTabManager.tabs) {
            tab.destroyWebView()
        }
        BrowserTabManager.tabs.clear()
        BrowserTabManager.listener = null
        BrowserTabManager.assignActiveTab(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The active tab's WebView is detached before the view hierarchy goes away; the tab and
        // its WebView stay in the manager for the next onViewCreated.
        BrowserTabManager.activeTab?.let {
            unitTab(it)
        }

        mBizManager.onPageReset()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With nested scroll locked, the app bar starts collapsed; showNavBar and hideNavBar do
        // nothing under the same flag.
        if (isConfig(CONFIG_NESTED_SCROLL)) {
            getView()!!.findViewById<AppBarLayout>(R.id.rv).setExpanded(false)
        }

        registerViewEvent()

        mBizManager.onCustomViewShown(view)

        // Attaches the active tab, which may already exist before the view does; the inited guard
        // in initTab stops a second attach.
        BrowserTabManager.activeTab?.let {
            initTab(it)
        }
        getView()!!.findViewById<TextView>(R.id.a6d)?.text = BrowserTabManager.getTabCount().toString()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key_system_ui_visibility", systemUIVisibility)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2736 delivers a web file chooser result on API 21+, and the pending
        // callback is cleared after that single delivery. Codes 2683 and 2736 are consumed here,
        // and any other code goes to the superclass.
        var handled = true
        if (requestCode != 2683) {
            if (requestCode != 2736) {
                handled = false
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 网页文件选择结果
                FileChooserHelper.filePathCallback?.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                FileChooserHelper.filePathCallback = null
            }
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStart() {
        // The translucent navigation flag is removed while the browser is visible, and changeNav
        // records that so onStop adds it back; the status bar is black here and becomes
        // transparent in onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = requireActivity().window
            if ((window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) ==
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) {
                changeNav = true
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// android 5.0
                window.statusBarColor = Color.BLACK
            }
        }

        super.onStart()
        // The app bar is expanded on every start unless scrolling is locked by config or by the
        // active WebView.
        if (!isLockedNestedScroll()) {
            showNavBar()
        }
    }

    /**
     * True when the config flag is set or the active WebView already has nested scrolling off; a
     * missing tab or WebView counts as unlocked.
     */
    private fun isLockedNestedScroll(): Boolean {
        return isConfig(CONFIG_NESTED_SCROLL) || BrowserTabManager.activeTab?.webView?.isNestedScrollingEnabled == false
    }

    override fun onStop() {
        if (changeNav && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// android 5.0
            requireActivity().window.statusBarColor = Color.TRANSPARENT
        }

        super.onStop()
        // Leaving the screen also exits video fullscreen and restores orientation through
        // setFullScreen(false).
        turnOffFullscreenModeIfNeed()
    }

    override fun onResume() {
        super.onResume()
        // Only the active tab's WebView is resumed or paused; other tabs' WebViews are not
        // touched.
        BrowserTabManager.activeTab?.let { tab ->
            tab.webView?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        BrowserTabManager.activeTab?.let { tab ->
            tab.webView?.onPause()
        }
    }

    /**
     * Back is handled in order: the business layer, then the active WebView's history (sub view or
     * main view), then closing a child tab whose parent still exists, and finally the default
     * fragment back.
     */
    override fun onBackPressed() {
        val handled = mBizManager.handleBackPress()
        c.logInfo("dbg-browser", "handle$handled")
        if (handled) {
            c.logInfo(TAG, "业务层拦截返回事件")
            return
        }

        var intercepted = false
        val webView = BrowserTabManager.activeTab?.webView
        if (webView != null) {
            val subView = webView.subView
            // `a && b || c` groups as (sub view exists and can go back) or (main view can go
            // back), so history in either one lets goBack consume the press.
            if (subView != null && subView.canGoBack() || webView.webView.canGoBack()) {
                webView.goBack()
                intercepted = true
            }
        }

        if (!intercepted) {
            if (handBack2Parent()) {
                c.logInfo(TAG, "parent-tab拦截返回事件")
            } else {
                super.onBackPressed()
            }
        }
    }

    fun onLeaveBrowser() {
        mBizManager.onLeaveBrowser()
    }

    /**
     * Returns true after deleting the active tab only when its parentId matches a tab still in the
     * list; a missing or closed parent returns false and leaves the tab open.
     */
    private fun handBack2Parent(): Boolean {
        val activeTab = BrowserTabManager.activeTab ?: return false
        var parentTab: BrowserTab? = null
        val parentId = activeTab.parentId
        if (parentId != null) {
            val found = BrowserTabManager.tabs.firstOrNull { it.id == parentId.toLong() }
            if (found != null) {
                c.logInfo("BrowserTabHelper", "get Tab by id $found")
                parentTab = found
            }
        }

        if (parentTab != null) {
            BrowserTabManager.deleteTab(activeTab)
            return true
        }
        return false
    }

    /**
     * Reports a home search click only when the active tab shows the default URL, then opens
     * search history with the current refer and the given URL as arguments.
     */
    fun goToSearch(url: String?) {
        c.logInfo(TAG, " goToSearch $url")
        BrowserTabManager.activeTab?.webView?.let { subView ->
            if (subView.url == BrowserTab.DEFAULT_URL) {
                // open from home, next step is search
                BrowserReporter.reportClick("browser_home_search", "browser_home", null)
            }
        }
        navigate(R.id.action_browserFragment_to_browserSearchHistoryFragment,
                BrowserSearchHistoryFragmentArgs(args.refer, url).toBundle())
    }

    /**
     * Loads through the view model with the active tab, which may be null.
     */
    fun visit(url: String) {
        vm().visit(BrowserTabManager.activeTab, url)
    }

    /**
     * Wires each toolbar control; most share BrowserFragmentClickListener and differ only by its
     * integer selector.
     */
    private fun registerViewEvent() {
        // A null canDownload means the page check has not answered yet. The click sets autoAnalyze
        // and reloads the current URL unless a button show is pending, so autoAnalyzeIfNeed can
        // start analysis later; a known result goes straight to the dialog logic.
        getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.setOnClickListener {
            if (vm().canDownload == null) {
                autoAnalyze = true

                if (!pendingAnalyticsButtonShow) {
                    BrowserTabManager.activeTab?.let { it1 ->
                        visit(it1.url)
                    }
                }
            } else {
                configureAnalyticsButtonClickEvent()
            }

        }
        getView()!!.findViewById<AppCompatImageView>(R.id.n3).setOnClickListener {
            BrowserFragmentClickListener(5, this).onClick(it)
        }
        getView()!!.findViewById<AppCompatTextView>(R.id.iz).apply {
            val context = requireContext()
            val normalColor = SkinResources.color(context, R.color.bc)
            val selectColor = SkinResources.color(context, R.color.browserPrimary)
            val strokeSize = context.resources
                    .getDimensionPixelSize(R.dimen.o2)
            val cornerSize = context.resources
                    .getDimensionPixelSize(R.dimen.p_)
            // The address field background fades top to bottom from the skin color to transparent
            // (color 0); the radius and stroke are applied only when their dimensions are
            // non-zero.
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(normalColor,
                            0))
            if (cornerSize != 0) {
                gradientDrawable.cornerRadius = cornerSize.toFloat()
            }
            if (strokeSize != 0) {
                gradientDrawable.setStroke(strokeSize, selectColor)
            }
            background = gradientDrawable
        }.setOnClickListener {
            BrowserFragmentClickListener(3, this).onClick(it)
        }
        getView()!!.findViewById<AppCompatImageView>(R.id.mr).setOnClickListener {
            BrowserFragmentClickListener(4, this).onClick(it)
        }
        getView()!!.findViewById<AppCompatImageView>(R.id.mv).apply {
            val context: Context = requireContext()
            // The forward icon picks its drawable by enabled state, and initWebView sets enabled
            // from canGoForward.
            val colorForward = StateListDrawable()
            colorForward.addState(intArrayOf(android.R.attr.state_enabled),
                    SkinResources.drawable(context, R.drawable.t1))
            colorForward.addState(intArrayOf(-android.R.attr.state_enabled),
                    SkinResources.drawable(context, R.drawable.cw))
            setImageDrawable(colorForward)
        }.setOnClickListener(GoForwardListener)
        getView()!!.findViewById<AppCompatImageView>(R.id.mx).setOnClickListener {
            BrowserFragmentClickListener(2, this).onClick(it)
        }

        getView()!!.findViewById<Toolbar>(R.id.a6z)
                .setNavigationOnClickListener {
                    BrowserFragmentClickListener(6, this).onClick(it)
                }
        getView()!!.findViewById<AppCompatImageView>(R.id.cs).setOnClickListener {
            BrowserFragmentClickListener(7, this).onClick(it)
        }
        getView()!!.findViewById<AppCompatImageView>(R.id.n1).setOnClickListener {
            BrowserFragmentClickListener(8, this).onClick(it)
        }
        getView()!!.findViewById<AppCompatImageView>(R.id.mz).setOnClickListener {
            showPopupMore(it)
        }
        getView()!!.findViewById<AppBarLayout>(R.id.rv)
                .addOnOffsetChangedListener(AppBarOffsetListener)
    }

    /**
     * Builds the overflow menu anew on each opening from prepareMenu, forcing icons visible when
     * the menu is a MenuBuilder.
     */
    fun showPopupMore(view: View) {
        val popupMenu = PopupMenu(ContextThemeWrapper(requireContext(), R.style.gb), view)
        val menu = popupMenu.menu
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }

        val menuList = prepareMenu()
        menuList.forEach {
            val itemMenu = popupMenu.menu

            it.createMenuItem(itemMenu)
        }

        popupMenu.setOnMenuItemClickListener(PopupMenuClickListener(menuList, this, view))

        // The same listener object is registered on the anchor's attach state and also handed,
        // with the anchor, to the dismiss listener.
        val attachStateDismiss = AttachStateDismissListener(popupMenu)
        popupMenu.setOnDismissListener(PopupDismissListener(attachStateDismiss, this, view))

        view.addOnAttachStateChangeListener(attachStateDismiss)

        popupMenu.show()
    }

    /**
     * The three built-in items come first; the registry service may then append items from other
     * modules before the list is returned.
     */
    private fun prepareMenu(): PublishList {
        val menuList = PublishList()

        menuList.add(NewTabMenuItem())
        menuList.add(BookmarkMenuItem())
        menuList.add(HistoryMenuItem())

        // 其他模块，可能会有自己的菜单项目
        AppJoint.service(ListenerRegistry::class.java).addStateListener(menuList)

        return menuList
    }

    /** 配置开始分析流程点击事件 */
    fun configureAnalyticsButtonClickEvent() {
        // Only a true canDownload starts analysis; both false and null fall to the no-download
        // dialog with its feedback action.
        if (vm().canDownload == true) {
            // Offline is detected from the cached network type kept by NetworkMonitor, not by
            // querying the system.
            if (NetworkMonitor.networkType == "not_net") {
                Toast.makeText(requireContext(), R.string.e0, Toast.LENGTH_LONG).show()
            } else {
                BrowserTabManager.activeTab?.let { tab ->
                    if (!vm().foregroundAnalyze.jsEngine.skipVideoInfoReport()) {
                        VideoReporter.reportVideoInfoStart(vm().foregroundAnalyze, tab.url,
                                ScriptHelper.getLastUpdateTime(requireContext()).toString(), vm().statisticSource)
                    }
                    BrowserReporter.reportClick("download_analyze", pageName(), mapOf("content" to tab.url))
                    tab.webView?.run {
                        // JSONObject.quote turns the URL into a quoted, escaped JavaScript string
                        // literal, so quotes in the URL stay inside the argument.
                        executeJavascript("javascript:vid_mate_get_video_info(${JSONObject.quote(tab.url)});")
                    }
                    val dialog = AnalyzeDialog()
                    dialog.show(childFragmentManager, "analytis_dialog")
                    // Kept so a disconnect, dismissAnalyzeDialog and getVideoInfoAgainIfNeed can
                    // reach the open dialog.
                    analyzeDialog = dialog
                }
            }
        } else {
            val dialog = NoDownloadDialog().setFeedbackCallback {
                // 不支持时，点击反馈
                BrowserReporter.reportClick("feedback_download", pageName(), null)
                mBizManager.openFeedback("browser")
            }
            dialog.show(childFragmentManager, "no_download_dialog")
        }
    }

    /**
     * Does nothing without an active tab. The end of extraction is reported as successful unless
     * markVideoEnded returns true, and the result is shown once the fragment is started.
     */
    override fun showParseDialog(info: VideoParseInfo?) {
        val tab = BrowserTabManager.activeTab ?: return
        BrowserReporter.reportEvent("showAnalyzeDialog", mapOf("url" to tab.url))
        if (!vm().foregroundAnalyze.jsEngine.markVideoEnded()) {
            VideoReporter.reportVideoInfoEnd(vm().foregroundAnalyze, tab.url,
                    ScriptHelper.getLastUpdateTime(requireContext()).toString(),
                    vm().startTime, true, vm().statisticSource, null)
        }
        lifecycleScope.launchWhenStarted {
            showParsedVideo(this@BrowserFragment, info)
        }
    }

    /**
     * Sends the same end report as showParseDialog but with success false; dismissal, report and
     * toast all wait until the fragment is started.
     */
    override fun dismissAnalyzeDialog(toastText: String?) {
        lifecycleScope.launchWhenStarted {
            analyzeDialog?.dismissAllowingStateLoss()
            val tab = BrowserTabManager.activeTab
            if (tab != null && !vm().foregroundAnalyze.jsEngine.markVideoEnded()) {
                VideoReporter.reportVideoInfoEnd(vm().foregroundAnalyze, tab.url,
                        ScriptHelper.getLastUpdateTime(requireContext()).toString(), vm().startTime,
                        false, vm().statisticSource)
            }
            if (toastText != null) {
                Toast.makeText(requireContext(), toastText, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs script from the parse side in the active tab's WebView; it is dropped when there is no
     * tab or WebView.
     */
    override fun callWebView(js: String) {
        BrowserTabManager.activeTab?.let { tab ->
            tab.webView?.executeJavascript(js)
        }
    }

    override fun onCheckDataStart() {
    }

    /**
     * Restores the WebView's stored user agent, hides the analyze button, clears the pending show
     * and passes state 3 with the current autoAnalyze to the dispatcher.
     */
    override fun onCheckDataFailure() {
        BrowserTabManager.activeTab?.let { tab ->
            // 恢复UA
            tab.webView?.let { webView ->
                webView.webView.settings.userAgentString = webView.userAgent
            }
            getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.hide()
            pendingAnalyticsButtonShow = false
            mBizManager.updateDownloadState(3, autoAnalyze)
        }
    }

    override fun onCheckDataFinished() {
    }

    override fun onDownloadBtnStateChange(isDownloadBtnDetected: Boolean) {
        c.logInfo("dbg-download-test", "onDownloadBtnStateChange")
        BrowserTabManager.activeTab?.let { tab ->
            BrowserReporter.reportEvent("supportDownload",
                    mapOf("support" to isDownloadBtnDetected.toString(), "url" to tab.url))

            // The end-support report fires at most once per page: only while logFinished is false
            // and lastUrl equals the trimHttp form of the tab URL. logFinished is set afterwards
            // even when skipEndSupportReport suppressed the report.
            if (!vm().logFinished && vm().lastUrl == vm().trimHttp(tab.url)) {
                if (!vm().foregroundAnalyze.jsEngine.skipEndSupportReport()) {
                    val urlInfo = UrlInfo(tab.url)
                    val scriptLog = ScriptHelper.getLastUpdateTime(requireContext()).toString()
                    val foregroundAnalyze = vm().foregroundAnalyze
                    val host = urlInfo.host
                    VideoReporter.reportEndSupport(
                            foregroundAnalyze,
                            host ?: "",
                            urlInfo,
                            scriptLog,
                            isDownloadBtnDetected,
                            vm().statisticSource
                    )
                }
                vm().logFinished = true
            }

            val subView = tab.webView

            // When the view model allows a button for this URL, the download state is shown once
            // started; otherwise the dispatcher gets the same call as a failed check.
            if (vm().canShowButton(subView?.url)) {
                lifecycleScope.launchWhenStarted {
                    // 展示下载状态
                    setDownloadState(subView, isDownloadBtnDetected, this@BrowserFragment)
                }
            } else {
                mBizManager.updateDownloadState(3, autoAnalyze)
            }
        }
    }

    /**
     * The tint and animation mark a detected download; the button is shown in both cases.
     */
    fun showAnalyzeButton(isDownloadBtnDetected: Boolean) {
        c.logDebug(TAG, "show analyze button")
        if (isDownloadBtnDetected) {
            getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.backgroundTintList = SkinResources.colorStateList(requireContext(), R.color.browserWebButton)
            getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.animation = AnimationUtils.loadAnimation(requireContext(), R.anim.o)
        } else {
            getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.backgroundTintList = SkinResources.colorStateList(requireContext(), R.color.bm)
            getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.clearAnimation()
        }

        getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.show()
    }

    /** 是否启动配置[type] */
    fun isConfig(type: Int): Boolean {
        return (args.config and type) == type
    }

    /** 切换网页视频全屏 */
    @SuppressLint("SourceLockedOrientationActivity")
    fun setFullScreen(act: Activity, show: Boolean) {
        if (show) {
            if (act.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // webview内部处理 全屏 横屏
                act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                // Saved before the flags change, so exit can write back the exact previous value.
                systemUIVisibility = act.window.decorView.systemUiVisibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && act.window.attributes.layoutInDisplayCutoutMode !=
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT) {
                    // 先记录原来的配置
                    layoutInDisplayCutoutMode = act.window.attributes.layoutInDisplayCutoutMode
                    act.window.attributes.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                    // Reassigning the same attributes object pushes the changed cutout mode to the
                    // window.
                    act.window.attributes = act.window.attributes
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // xor flips the fullscreen and immersive-sticky bits on the current value
                    // rather than setting them.
                    val uiOptions = (act.window.decorView.systemUiVisibility
                            xor View.SYSTEM_UI_FLAG_FULLSCREEN
                            xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    act.window.decorView.systemUiVisibility = uiOptions
                } else {
                    act.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            }
        } else {
            if (act.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && layoutInDisplayCutoutMode != -1) {
                    act.window.attributes.layoutInDisplayCutoutMode =
                            layoutInDisplayCutoutMode
                    act.window.attributes = act.window.attributes
                    layoutInDisplayCutoutMode = -1
                }
                // Both sentinels go back to -1 after the restore, so a second exit writes nothing.
                if (systemUIVisibility != -1) {
                    act.window.decorView.systemUiVisibility = systemUIVisibility
                    systemUIVisibility = -1
                }
            }
        }
    }

    /**
     * Runs analysis at most once per request: all three conditions must hold, and both flags are
     * cleared afterwards so a later page finish does not repeat it.
     */
    fun autoAnalyzeIfNeed() {
        if (autoAnalyze && vm().canDownload == true && pageFinished) {
            configureAnalyticsButtonClickEvent()

            // 更新状态
            autoAnalyze = false
            pageFinished = false
        }
    }

    /** 分析弹窗显示时重新获取视频信息 */
    fun getVideoInfoAgainIfNeed() {
        // Repeats the video info script only while canDownload is true and the analysis dialog is
        // on screen.
        if (vm().canDownload == true && analyzeDialog?.dialog?.isShowing == true) {
            BrowserTabManager.activeTab?.let { tab ->
                tab.webView?.run {
                    executeJavascript("javascript:vid_mate_get_video_info(${JSONObject.quote(tab.url)});")
                }
            }
        }
    }

    fun updateUIByUrl(url: String?) {
        // Null, empty and default URLs get the home look: empty address text with a leading icon,
        // bookmark button gone, second button invisible, and a transparent container.
        if (url.isNullOrEmpty() || url == BrowserTab.DEFAULT_URL) {
            getView()!!.findViewById<AppCompatTextView>(R.id.iz).text = ""
            getView()!!.findViewById<AppCompatTextView>(R.id.iz).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.te, 0, 0, 0)
            getView()!!.findViewById<AppCompatTextView>(R.id.iz).setPaddingRelative(resources.getDimensionPixelSize(R.dimen.a02), 0, resources.getDimensionPixelSize(R.dimen.sv), 0)
            b.gone(getView()!!.findViewById<AppCompatImageView>(R.id.cs))
            b.invisible(getView()!!.findViewById<AppCompatImageView>(R.id.n1))
            getView()!!.findViewById<FrameLayout>(R.id.s5).setBackgroundColor(Color.TRANSPARENT)

        } else {
            // A real page shows its URL with no icon, shows both buttons and puts a white
            // background behind the WebView.
            getView()!!.findViewById<AppCompatTextView>(R.id.iz).text = url
            getView()!!.findViewById<AppCompatTextView>(R.id.iz).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            getView()!!.findViewById<AppCompatTextView>(R.id.iz).setPaddingRelative(resources.getDimensionPixelSize(R.dimen.o3), 0, resources.getDimensionPixelSize(R.dimen.sv), 0)
            b.show(getView()!!.findViewById<AppCompatImageView>(R.id.cs))
            b.show(getView()!!.findViewById<AppCompatImageView>(R.id.n1))
            getView()!!.findViewById<FrameLayout>(R.id.s5).setBackgroundColor(Color.WHITE)

        }
        c.logInfo("BrowserVM", "markUrlLoad -> $url")
        // The bookmark lookup is skipped only for the default URL.
        if (url != BrowserTab.DEFAULT_URL) {
            vm().checkIsBookmark(url)
        }
    }

    fun turnOffFullscreenModeIfNeed() {
        setFullScreen(requireActivity(), false)
    }

    fun turnOnFullScreenModeIfNeed() {
        setFullScreen(requireActivity(), true)
    }

    /**
     * Guarded by tab.inited: it detaches the tab's WebView if there is one and marks the tab
     * uninitialized, so a later initTab attaches it again.
     */
    fun unitTab(tab: BrowserTab) {
        c.logDebug(TAG, "unit tab ${tab.inited}")
        if (!tab.inited) {
            return
        }
        tab.webView?.let {
            detachWebView(it)
        }

        tab.inited = false
    }

    /**
     * Attaches the tab's WebView, creating one on first use and applying a saved state only once.
     * A pending window message is completed with this WebView instead of loading a URL; otherwise
     * the URL loads unless the WebView already shows it, in which case the page counts as
     * finished.
     */
    fun initTab(tab: BrowserTab) {
        c.logDebug(TAG, "init tab ${tab.inited}")
        if (tab.inited) {
            return
        }
        var webView = tab.webView
        if (webView == null) {
            webView = BrowserWebView(requireActivity(), null, 0)
            webView.setBackgroundColor(0)
            // The new WebView is stored in the manager's map under the tab id; any saved state is
            // then applied and dropped.
            BrowserWebViewManager.webViewMap.put(tab.id, webView)
            val state = tab.webViewState
            if (state != null) {
                try {
                    webView.webView.restoreState(state)
                } catch (ex: Exception) {
                    c.logError("BrowserTab", "webview restore state", ex)
                }
                tab.webViewState = null
            }
        }
        // attachWebView runs initWebView first, so clients and listeners are wired before the view
        // enters the container.
        getView()!!.findViewById<FrameLayout>(R.id.s5).setBackgroundColor(Color.TRANSPARENT)
        attachWebView(webView)

        val view = webView.webView

        var sentMessage = false
        val messageTransport = tab.message
        if (messageTransport != null) {
            (messageTransport.obj as WebView.WebViewTransport).webView = view
            messageTransport.sendToTarget()
            tab.message = null
            sentMessage = true
        }
        if (!sentMessage) {
            c.logInfo(TAG, "webUrl=${webView.url} tabUrl=${tab.url}")
            // 如果是同一个链接就不用加载了
            if (webView.url == tab.url) {
                pageFinished = true
            } else {
                vm().visit(tab, tab.url)
            }
        }
        tab.inited = true
    }

    /**
     * Prepares a BrowserWebView on every attach. Old listeners are cleared so handlers from an
     * earlier attach cannot fire twice, clients and JavaScript are set again after detachWebView
     * turned them off, and a page that was still loading is reloaded.
     */
    private fun initWebView(browserView: BrowserWebView) {
        c.logDebug(TAG, "initWebView ${browserView.inited}")
        getView()!!.findViewById<AppCompatImageView>(R.id.mv).isEnabled = browserView.canGoForward()

        if (isLockedNestedScroll()) {
            browserView.isNestedScrollingEnabled = false
        }

        c.logDebug("VaultWebView", "init webview=${browserView.webView.hashCode()}")
        browserView.chromeClient.listeners.clear()
        browserView.webClient.listeners.clear()
        browserView.webView.webChromeClient = browserView.chromeClient
        browserView.webView.webViewClient = browserView.webClient
        browserView.webView.settings.javaScriptEnabled = true
        if (browserView.chromeClient.loading) {
            browserView.webView.reload()
        }
        browserView.inited = true
        // Multiple windows stay on unless CONFIG_SINGLE_WINDOW is set; onCreateWindow below turns
        // each window request into a child tab.
        browserView.webView.settings.setSupportMultipleWindows(
                !isConfig(CONFIG_SINGLE_WINDOW))
        updateUIByUrl(browserView.url)

        // Called with false when the sub view detaches; if a button show was pending and the check
        // result is known, the button comes back with that result.
        browserView.subViewAttachListener = {
            if (!it && pendingAnalyticsButtonShow && vm().canDownload != null) {
                showAnalyzeButton(vm().canDownload!!)
            }
        }

        val webView = browserView.webView
        mJsInjector.callback = this
        // The bridge name "vbrowser" matches the removeJavascriptInterface call in detachWebView.
        webView.addJavascriptInterface(JsObject(this), "vbrowser")
        browserView.addClientEventListener(BrowserWebViewClient(this, browserView))
        browserView.addViewEventListener(object : DefaultWebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                vm().setWebTitle(isConfig(CONFIG_SINGLE_WINDOW), title)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                browserView.bridgeHelper.onProgressChanged(newProgress)
                c.logInfo(TAG, "progress -> $newProgress")
                getView()!!.findViewById<ProgressBar>(R.id.z0)?.run {
                    // The bar shows only strictly between 0 and 100 and while the sub view's ad is
                    // not visible: progress 40 shows it, while 0 and 100 hide it.
                    visibility = if (newProgress != 0 && newProgress != 100 && browserView.subView?.isAdVisible() != true) View.VISIBLE else View.GONE
                    progress = newProgress
                }
            }

            // Fullscreen video replaces the page: the WebView container and the bars are hidden
            // and the custom view goes into the fullscreen frame, with its callback kept so
            // detachWebView can close it.
            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                browserView.callback = callback
                turnOnFullScreenModeIfNeed()
                getView()!!.findViewById<FrameLayout>(R.id.s5)?.let { b.gone(it) }
                getView()!!.findViewById<ConstraintLayout>(R.id.rx)?.let { b.gone(it) }
                getView()!!.findViewById<AppBarLayout>(R.id.rv)?.let { b.gone(it) }
                getView()!!.findViewById<FrameLayout>(R.id.s3)?.run {
                    b.show(this)
                    addView(view)
                }
            }

            // Reverses onShowCustomView and empties the fullscreen frame.
            override fun onHideCustomView() {
                browserView.callback = null
                turnOffFullscreenModeIfNeed()
                getView()!!.findViewById<FrameLayout>(R.id.s5)?.let { b.show(it) }
                getView()!!.findViewById<ConstraintLayout>(R.id.rx)?.let { b.show(it) }
                getView()!!.findViewById<AppBarLayout>(R.id.rv)?.let { b.show(it) }
                getView()!!.findViewById<FrameLayout>(R.id.s3)?.run {
                    removeAllViews()
                    b.gone(this)
                }
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                vm().setWebIcon(isConfig(CONFIG_SINGLE_WINDOW), icon)
            }

            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?)
                    : Boolean {
                // Child windows open as a new tab with an empty URL; passing false for
                // muteAfterLoad gives addNewTab true, and initTab later completes resultMsg.
                return openNewTab("", false, resultMsg)
            }
        })

        mBizManager.onWebViewCreated(browserView)
        browserView.addViewEventListener(WebViewStateListener(this))
        browserView.addClientEventListener(WebBridgeListener())

        // Runs after every listener is attached, starting a fresh download check for the current
        // URL.
        jsCheckDownload(browserView)
    }

    /**
     * Resets the download check for the current page: button hidden, pending show cleared,
     * canDownload back to null; the default page refreshes its bookmark list instead of being
     * checked.
     */
    private fun jsCheckDownload(subView: BrowserWebView) {
        c.logInfo(TAG, "vid_mate_check() ${subView.url}")
        // hide button after url changed
        getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.hide()
        pendingAnalyticsButtonShow = false
        vm().canDownload = null
        if (subView.url == BrowserTab.DEFAULT_URL) {
            subView.executeJavascript("javascript:refreshBookmarkList(true);")
        } else {
            subView.executeJavascript("javascript:vid_mate_check();")
        }
    }

    /**
     * Returns false when there is no active tab or the tab limit is reached (the limit also shows
     * a toast). The new tab records the active tab as its parent, which lets back close it, and
     * keeps the window message for initTab.
     */
    fun openNewTab(url: String, muteAfterLoad: Boolean = true, resultMsg: Message? = null): Boolean {
        val from = BrowserTabManager.activeTab
        var opened = false
        if (from != null) {
            if (!BrowserTabManager.isTabLimitReached()) {
                val tab = BrowserTab(url = url, parentId = from.id)
                tab.message = resultMsg
                BrowserTabManager.addNewTab(tab, !muteAfterLoad)
                opened = true
            } else {
                Toast.makeText(requireContext(), getString(R.string.e9), Toast.LENGTH_SHORT).show()
            }
        }
        return opened
    }

    /**
     * An existing parent is removed first, since a View can belong to only one parent, before the
     * view is resumed and added to the container.
     */
    private fun attachWebView(webView: BrowserWebView) {
        initWebView(webView)
        webView.requestFocus(View.FOCUS_DOWN)
        (webView.parent as ViewGroup?)?.run {
            removeView(webView)
            c.logWarn(TAG, "attach webview but it has parent")
        }
        webView.onResume()
        getView()!!.findViewById<FrameLayout>(R.id.s5).addView(webView)
    }

    /**
     * Undoes initWebView: bridge, handlers and sub view listener are removed, the WebView is
     * paused, fullscreen video is closed through its callback, and loading is stopped. Clients are
     * then reset to inert ones, JavaScript is disabled and the view leaves its parent, while the
     * WebView object is kept for reuse.
     */
    private fun detachWebView(webView: BrowserWebView) {
        c.logDebug(TAG, "detachWebView ${webView.inited}")
        getView()!!.findViewById<FloatingActionButton>(R.id.e4)?.hide()
        pendingAnalyticsButtonShow = false
        mBizManager.onWebViewDestroyed(webView)

        webView.webView.removeJavascriptInterface("vbrowser")
        mJsInjector.callback = null

        webView.bridgeHelper.handlers.clear()
        webView.subViewAttachListener = null
        webView.onPause()

        c.logDebug("VaultWebView", "unit webview=${webView.webView.hashCode()}")
        webView.callback?.let {
            it.onCustomViewHidden()
            webView.callback = null
        }
        if (webView.chromeClient.loading) {
            webView.webView.stopLoading()
        }
        webView.chromeClient.listeners.clear()
        webView.webClient.listeners.clear()
        webView.webView.webChromeClient = null
        webView.webView.webViewClient = WebViewClient()
        webView.webView.settings.javaScriptEnabled = false
        webView.inited = false

        (webView.parent as ViewGroup?)?.run {
            removeView(webView)
        }
    }

    /**
     * Does nothing under CONFIG_NESTED_SCROLL, keeping the app bar collapsed as onViewCreated set
     * it.
     */
    fun showNavBar() {
        if (isConfig(CONFIG_NESTED_SCROLL)) {
            return
        }
        getView()!!.findViewById<AppBarLayout>(R.id.rv)?.run {
            setExpanded(true)
        }
    }

    fun hideNavBar() {
        if (isConfig(CONFIG_NESTED_SCROLL)) {
            return
        }
        getView()!!.findViewById<AppBarLayout>(R.id.rv)?.run {
            setExpanded(false)
        }
    }

    /**
     * true runs this class's full back chain; false skips it and goes straight to BaseFragment's
     * back handling.
     */
    fun quitBrowser(forward: Boolean = false) {
        if (forward) {
            onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * URLs starting with the player scheme leave fullscreen and return false; every other URL
     * returns the bridge helper's decision.
     */
    fun urlReaction(url: String, subView: BrowserWebView): Boolean {
        c.logInfo(TAG, "shouldOverrideUrlLoading")
        if (url.startsWith("demoapp://playerv2/video")) {
            turnOffFullscreenModeIfNeed()
        } else {
            return subView.bridgeHelper.shouldOverrideUrlLoading(url)
        }
        return false
    }
}
