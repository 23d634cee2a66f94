package com.galrifen.bwsr.helper

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import com.didiglobal.booster.instrument.c
import java.net.URISyntaxException

object BrowserHelper {

    var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    fun handleUrlLoading(webView: WebView, url: String): Boolean {
        c.logInfo("BrowserHelper", "-----> $url")
        // The http prefix also matches https and any scheme that starts with those letters.
        if (url.startsWith("http") || url.startsWith("file:///android_asset/")) {
            return false
        }

        val context = webView.context
        if (url.startsWith("intent://")) {
            try {
                val intentInfo = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                if (intentInfo != null) {
                    webView.stopLoading()

                    // Web content must not reach non-browsable or explicitly named components
                    intentInfo.addCategory(Intent.CATEGORY_BROWSABLE)
                    intentInfo.component = null
                    intentInfo.selector = null

                    // MATCH_DEFAULT_ONLY finds only activities that accept CATEGORY_DEFAULT, which
                    // startActivity needs for an implicit intent.
                    val info: ResolveInfo? = context.packageManager
                        .resolveActivity(intentInfo, PackageManager.MATCH_DEFAULT_ONLY)
                    if (info != null) {
                        // The context comes from the WebView and need not be an Activity, so the
                        // launch asks for a new task.
                        intentInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intentInfo)
                    } else {
                        // With no matching app, an http(s) browser_fallback_url extra loads in
                        // this WebView; without it the WebView gets the URL.
                        val packageName = intentInfo.getStringExtra("browser_fallback_url")
                        if (packageName == null) {
                            return false
                        }
                        val fallbackScheme = Uri.parse(packageName).scheme
                        // A fallback with another scheme, such as javascript: or file:, is
                        // dropped, and true is still returned, so nothing loads.
                        if ("http".equals(fallbackScheme, ignoreCase = true) ||
                            "https".equals(fallbackScheme, ignoreCase = true)
                        ) {
                            webView.loadUrl(packageName)
                        }
                    }
                    // Returns true even when no activity started and no fallback loaded.
                    return true
                }
            } catch (e: URISyntaxException) {
                c.logWarn("BrowserHelper", "Can't resolve intent://", e)
            } catch (e2: ActivityNotFoundException) {
                c.logWarn("BrowserHelper", "Can't handle intent://", e2)
            }
            return false
        } else {
            // Schemes such as mailto: or tel: end here. With no app to handle them nothing starts,
            // but true is still returned, so the WebView never tries to load them.
            val uri = Uri.parse(url)
            val packageManager = context.packageManager
            val browseIntent = Intent(Intent.ACTION_VIEW).setData(uri)
            if (browseIntent.resolveActivity(packageManager) != null) {
                browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(browseIntent)
            }
            return true
        }
    }
}
