package com.galrifen.bwsr.view

import android.content.ActivityNotFoundException
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.galrifen.bwsr.helper.FileChooserHelper
import com.galrifen.bwsr.publish.event.DefaultWebChromeClient

/**
 * Opens the system picker for a page's file input; the fragment hands the result back in onActivityResult.
 */
class WebViewStateListener(private val fragment: Fragment) : DefaultWebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        if (fileChooserParams == null) return false
        // A chooser still open is answered with nothing, as a page may only wait on one.
        FileChooserHelper.filePathCallback?.onReceiveValue(null)
        FileChooserHelper.filePathCallback = filePathCallback
        return try {
            fragment.startActivityForResult(fileChooserParams.createIntent(), FileChooserHelper.REQUEST_CODE)
            true
        } catch (e: ActivityNotFoundException) {
            FileChooserHelper.filePathCallback = null
            false
        }
    }
}
