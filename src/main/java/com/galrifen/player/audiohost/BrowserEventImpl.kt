/*
 * Connects a browser page to the player app. onFragmentReady must run first, because the later
 * callbacks read the stored fragment with !!. onWebViewCreated then sets up one WebView: the user
 * agent, download and URL interception, the YouTube and JS presenters, and the bridge handlers.
 * onCustomViewShown adds a download menu with a live task-count badge, and onVideoParsed opens a
 * download dialog. onWebViewDestroyed undoes the registrations made during creation.
 */
package com.galrifen.player.audiohost

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.hashString
import com.galrifen.bwsr.page.BrowserFragment
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.bwsr.publish.BrowserPageCallback
import com.galrifen.bwsr.publish.event.DefaultWebViewClient
import com.galrifen.bwsr.view.BrowserWebView
import com.galrifen.download.guessFileName
import com.galrifen.download.resolveMimeType
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.player.AppConstants
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.helper.VideoEncryptProcessor
import com.galrifen.player.mvp.presenter.JsMessageHandler
import com.galrifen.player.mvp.presenter.WebViewJsPresenter
import com.galrifen.player.mvp.presenter.YouTubeWebPresenter
import com.galrifen.player.mvp.presenter.YoutubeGuideWebClient
import com.galrifen.player.turntable.fragment.TurntableFragment
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.DownloadBrowserDialog
import com.galrifen.player.ui.fragment.BrowserContainerFragment
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.MediaTypeUtils
import com.galrifen.player.utils.ext.navigateSafe

/**
 * Player 侧 BrowserPageCallback 实现。
 */
class BrowserEventImpl : BrowserPageCallback {

    /**
     * 当前 WebView。
     */
    companion object {
        /**
         * This lives in the companion object, so it is shared by every instance. It holds the most
         * recently created WebView and is nulled on destruction, so onUrlChanged and onVideoParsed
         * quietly do nothing with it after teardown.
         */
        var currentWebView: WebView? = null
    }

    // 页面级组件（跟随 BrowserFragment 生命周期）
    private var webViewPresenter: YouTubeWebPresenter? = null
    /**
     * Kept so onWebViewDestroyed can remove the JavaScript interface and the presenter's own
     * lifecycle observer.
     */
    private var jsPresenter: WebViewJsPresenter? = null
    /**
     * The exact observer instance is kept because Lifecycle.removeObserver needs the same object
     * that was added.
     */
    private var lifecycleObserver: LifecycleObserver? = null
    /**
     * Assigned only in onFragmentReady; nearly every other callback dereferences it with !!, so
     * any of them run earlier throw NullPointerException.
     */
    private var fragment: BrowserFragment? = null

    // ───────────── 页面生命周期 ─────────────

    override fun onPageReset() {
    }

    override fun onFragmentReady(fragment: BrowserFragment, arguments: Bundle?) {
        this.fragment = fragment
    }

    override fun onWebViewCreated(tab: BrowserWebView) {
        // Remote debugging is enabled only in dev mode; the KITKAT check guards an API that first
        // appeared in that release.
        if (DevModeUtils.isDevMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val webView = tab.webView
        currentWebView = webView
        // 页面恢复时恢复 WebView 计时器
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // WebView timers are process-wide, so every ON_RESUME of the fragment restarts
                // them for all WebViews.
                webView.resumeTimers()
            }
        }
        lifecycleObserver = observer
        fragment!!.lifecycle.addObserver(observer)
        // Checks only the tab's initial URL; later navigations are handled by the same check in
        // onPageStarted below.
        tab.url?.let { url ->
            if (BrowserContainerFragment.isNoNavBar(url)) {
                fragment!!.hideNavBar()
                tab.setNestedScrollingEnabled(true)
            }
        }
        try {
            val userAgent = tab.webView.settings.userAgentString
            // Removes the "; wv" WebView token and appends an app tag. For example, "(Linux;
            // Android 13; wv)" becomes "(Linux; Android 13)". On any exception the default user
            // agent stays unchanged.
            val newUserAgent = userAgent.replace("; wv", "")
                .plus(" appname/PLAYit appverc/20604024")
            tab.setDefaultUserAgent(newUserAgent)
        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logInfo("BrowserEventImpl", "replace ua error", e)
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            val guessedFileName = guessFileName(url, contentDisposition, mimetype)
            // A hash of the URL bytes stands in only for MIME resolution when no name can be
            // guessed. The call below still receives guessedFileName, which may be null.
            val filename = guessedFileName
                ?: hashString(url.toByteArray())
            val mime = resolveMimeType(filename, mimetype)
            val fragment = fragment!!
            // Any single condition is enough, so a mimetype of "video/mp4" or "audio/mpeg" takes
            // this path as well as torrents. Downloads matching none of them are ignored by this
            // listener.
            val isTorrentLike = mime == "application/x-bittorrent" ||
                mime.startsWith("video/") ||
                mime.startsWith("audio/") ||
                contentDisposition.contains(".torrent") ||
                url.endsWith(".torrent")
            val shouldHandleAsTorrent = isTorrentLike
            if (shouldHandleAsTorrent) {
                EventTracker.getInstance().logEvent("bt_download_action", "object", "browser_block")
                url.b(
                    context = fragment.requireContext(),
                    extraInfo = ExtraInfo().apply { from = "browser_block" },
                    filename = guessedFileName,
                    contentType = mime
                )
            }
        }
        tab.addClientEventListener(
          object : DefaultWebViewClient() {
            override fun onPageStarted(view: WebView, url: String, icon: Bitmap?) {
                super.onPageStarted(view, url, icon)
                if (BrowserContainerFragment.isNoNavBar(url)) {
                    fragment!!.hideNavBar()
                    tab.setNestedScrollingEnabled(true)
                }
            }

            // Both overloads funnel into shouldBlockUrl. Returning true stops the WebView from
            // loading the URL; otherwise the default client decides.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (shouldBlockUrl(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (shouldBlockUrl(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            /**
             * 统一的 URL 拦截入口：先处理磁力/HTTP 下载链路，再交给 deep link 路由；
             * 都不命中返回 false，由 WebView 自行加载。
             */
            fun shouldBlockUrl(url: String): Boolean {
                // Despite the name, magnet links also count here. A URL whose scheme parses to
                // null gives false.
                val isHttp = arrayOf("http", "https").contains(Uri.parse(url).scheme) ||
                    url.startsWith("magnet:?xt=")
                // Because of short-circuit evaluation, getMediaType is only consulted for http,
                // https or magnet URLs. The URL is intercepted when it returns 1, 3 or 0.
                val isDownloadTask = isHttp && arrayOf(
                    1, 3, 0
                ).contains(MediaTypeUtils.getMediaType(url, null))
                if (isDownloadTask) {
                    EventTracker.getInstance().logEvent("bt_download_action", "object", "browser_block")
                    val fragment = fragment!!
                    url.b(
                        context = fragment.requireContext(),
                        extraInfo = ExtraInfo().apply { from = "browser_block" }
                    )
                    return true
                }
                // A deep link is tried only after the download check misses. A match is handed to
                // the activity with this WebView and blocks normal loading.
                val deepLinkInfo = DeepLinkHelper.parseDeepLink(Uri.parse(url), "browser_deeplink")
                if (deepLinkInfo != null) {
                    DeepLinkHelper.handleDeepLink(
                        fragment!!.requireActivity(),
                        deepLinkInfo,
                        tab.webView
                    )
                    return true
                }
                return false
            }
          }
        )

        // YouTube Presenter
        val presenter = YouTubeWebPresenter(tab).also { webViewPresenter = it }
        val ytFragment = fragment!!
        val youTubeWebView = presenter.webView
        // JavaScript "titleCallback" messages go to a JsMessageHandler that wraps the presenter.
        // The presenter's client listener also receives this fragment.
        youTubeWebView.bridgeHelper.registerHandler("titleCallback", JsMessageHandler(presenter))
        youTubeWebView.addClientEventListener(YoutubeGuideWebClient(presenter, ytFragment))

        // JS Bridge
        val jsPresenter = WebViewJsPresenter().also { this.jsPresenter = it }
        val jsFragment = fragment!!
        // The presenter attaches its own lifecycle observer; onWebViewDestroyed removes it through
        // jp.lifecycleObserver.
        jsPresenter.init(jsFragment, tab)
        // ── App 侧自定义 JS Bridge ──
        tab.bridgeHelper.registerHandler("replayGame", BridgeHandler { _, _ ->
            AdUtils.showAd("lucky_spin_game_interstitial", true)
            AdUtils.clearAd("lucky_spin_game_interstitial", true)
        })
        tab.bridgeHelper.registerHandler("nextLevel", BridgeHandler { _, _ ->
            AdUtils.showAd("lucky_spin_game_interstitial", true)
            AdUtils.clearAd("lucky_spin_game_interstitial", true)
        })
        // Each "winGame" message increments the shared TurntableFragment.gameLevel by one, and the
        // payload is never read.
        tab.bridgeHelper.registerHandler("winGame", BridgeHandler { _, _ ->
            ++TurntableFragment.gameLevel
        })
    }

    override fun onDestroy() {
    }

    // ───────────── 进度 / 导航通知 ─────────────

    override fun onProgressChanged(newProgress: Int, visible: Boolean) {
    }

    override fun isLoading(): Boolean = false

    override fun onUrlChanged(source: String) {
        // The source argument is ignored; the default URL is loaded into whichever WebView was
        // created last.
        currentWebView?.loadUrl(AppConstants.getDefaultUrl())
    }

    override fun onCustomViewShown(customView: View) {
        // Finds the toolbar inside the custom view and inflates the download menu into it.
        val toolbar = customView.findViewById<Toolbar>(R.id.a6z)
        toolbar.inflateMenu(R.menu.d)
        val menuItem = toolbar.menu.findItem(R.id.action_menu_download)
        // A custom action view does not trigger menu clicks by itself, so its clicks are forwarded
        // through performIdentifierAction to the listener below.
        menuItem.actionView?.setOnClickListener {
            toolbar.menu.performIdentifierAction(menuItem.itemId, 0)
        }
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_menu_download -> {
                    EventTracker.getInstance().logEventPairs("act_click", "act", "download", "page_from", "browser")
                    (fragment!!.activity as? MainActivity)
                        ?.navController
                        ?.navigateSafe(
                            R.id.action_downloads,
                            DownloadsFragment.createArguments("browser")
                        )
                    true
                }
                else -> false
            }
        }
        // The observer is bound to viewLifecycleOwner, so it stops when the fragment's view is
        // destroyed. Each call to onCustomViewShown adds one more observer.
        DownloadManager
          .getAllTasksLiveData().observe(
            fragment!!.viewLifecycleOwner,
            Observer { list ->
              val badge = toolbar.menu.findItem(R.id.action_menu_download).actionView
              ?.findViewById<TextView>(R.id.zx) ?: return@Observer

              // Counts all tasks in the list: 0 hides the badge, 5 shows "5", and 150 shows "99+".
              // If the action view or badge view is missing, the update is skipped.
              val badgeCount = list.size
              badge.text = if (badgeCount > 99) "99+" else badgeCount.toString()
              badge.visibility = if (badgeCount > 0) View.VISIBLE else View.GONE
            }
        )
    }

    override fun onToolbarAttached(toolbar: View) { }

    override fun onVideoParsed(videoParseInfo: VideoParseInfo) {
        // parser 未回传 url 时退到当前 WebView 的 URL，空字符串兜底
        if (videoParseInfo.url.isNullOrEmpty()) {
            // Falls back to the current WebView's URL, then to "" when no WebView exists.
            videoParseInfo.url = currentWebView?.url ?: ""
        }
        // The reshow callback shows the same dialog again under the same tag in the fragment's
        // child manager.
        DownloadBrowserDialog()
            .setData(videoParseInfo)
            .setReshowCallback {
                it.show(fragment!!.childFragmentManager, "download_browser_dialog")
            }
            .show(fragment!!.childFragmentManager, "download_browser_dialog")
        // Runs after the dialog is shown, once for every parsed video.
        VideoEncryptProcessor.downloadAdVideo()
    }

    // ───────────── WebView 销毁 ─────────────

    override fun onWebViewDestroyed(tab: BrowserWebView) {
        // Clearing the shared reference first keeps onUrlChanged and onVideoParsed from using a
        // destroyed WebView.
        currentWebView = null
        webViewPresenter?.let { org.greenrobot.eventbus.EventBus.getDefault().unregister(it) }
        webViewPresenter = null
        // This needs the fragment whenever a JS presenter exists; it removes the "NativeEncrypt"
        // interface and the presenter's lifecycle observer.
        jsPresenter?.let { jp ->
            val lifecycle = fragment!!.lifecycle
            val jsWebView = tab.webView
            jsWebView.removeJavascriptInterface("NativeEncrypt")
            jp.lifecycleObserver?.let { lifecycle.removeObserver(it) }
            jp.lifecycleObserver = null
        }
        jsPresenter = null
        // Removes the resume-timers observer added in onWebViewCreated, so a resumed fragment no
        // longer touches this WebView.
        lifecycleObserver?.let { fragment!!.lifecycle.removeObserver(it) }
        lifecycleObserver = null
    }
}
