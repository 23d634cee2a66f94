package com.galrifen.player.mvp.presenter

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.gson.reflect.TypeToken
import com.galrifen.bwsr.publish.event.DefaultWebViewClient
import com.galrifen.bwsr.view.BrowserWebView
import com.galrifen.feature.base.publish.crypto.ContentCrypto
import com.galrifen.feature.base.publish.crypto.DefaultCryptoHost
import com.galrifen.player.common.DevModeUtils
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

class WebViewJsPresenter {

    @Keep
    class JsEncrypt {
        // Set on the UI thread as the tab shows a page; the methods run on the page's JS thread
        @Volatile var allowed = false

        @JavascriptInterface
        fun encode(value: String?): String {
            return value?.takeIf { allowed }?.let {
                ContentCrypto.getCryptoHost() as DefaultCryptoHost
                ContentCrypto.encrypt(value) ?: ""
            }?.trim() ?: ""
        }

        @JavascriptInterface
        fun decode(value: String?): String {
            return value?.takeIf { allowed }?.let {
                ContentCrypto.getCryptoHost() as DefaultCryptoHost
                ContentCrypto.decrypt(value) ?: ""
            } ?: ""
        }
    }

    val jsEncrypt = JsEncrypt()

    var lifecycleObserver: LifecycleEventObserver? = null

    /**
     * Offers jsEncrypt as "NativeEncrypt" to the tab's page while it is on the JS white list; the
     * check runs each time the fragment resumes, as the page is told it is visible (WebViewLifecycleObserver),
     * and again for each page the tab starts, so a page off the list gets empty answers.
     * onWebViewDestroyed removes both again.
     */
    fun init(fragment: Fragment, tab: BrowserWebView) {
        val visibility = WebViewLifecycleObserver(this, tab)
        val observer = LifecycleEventObserver { owner, event ->
            visibility.onStateChanged(owner, event)
            if (event == Lifecycle.Event.ON_RESUME) {
                jsEncrypt.allowed = checkJsWhiteList(tab.url)
                if (jsEncrypt.allowed) tab.webView.addJavascriptInterface(jsEncrypt, "NativeEncrypt")
                else tab.webView.removeJavascriptInterface("NativeEncrypt")
            }
        }
        tab.addClientEventListener(object : DefaultWebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                jsEncrypt.allowed = checkJsWhiteList(url)
            }
        })
        lifecycleObserver = observer
        fragment.lifecycle.addObserver(observer)
    }

    tailrec fun findRootFragment(fragment: Fragment): Fragment {
        val parentFragment = fragment.parentFragment
        return if (parentFragment == null || parentFragment == fragment)
            fragment
        else
            findRootFragment(parentFragment)
    }

    fun checkJsWhiteList(url: String?): Boolean {
        if (DevModeUtils.isDevMode()) {
            return true
        }

        if (url == null) {
            return false
        }
        val remoteConfig = RemoteConfig.instance
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val whiteList = remoteConfig.getFunction("base", "addr")
            .getObjectOfType("js_white_list", object : TypeToken<List<String>>() {}.type, null) as List<String>?
            ?: return false

        val uri = Uri.parse(url)

        val host = uri.host ?: return false

        return whiteList.any {
            val domain = it.trim().trimStart('.')
            domain.isNotEmpty() && (host.equals(domain, ignoreCase = true) ||
                host.endsWith(".$domain", ignoreCase = true))
        }
    }
}
