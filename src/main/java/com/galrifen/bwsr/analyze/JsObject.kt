/*
 * Bridges JavaScript in a WebView to native code: most annotated methods only log, while error,
 * video-info and download-state calls are forwarded to the optional ParseDialogCallback. WebView
 * runs interface methods off the main thread, so each forwarding call is launched on a shared
 * main-thread scope before touching the callback. Video info arrives as JSON and is parsed with
 * Gson into VideoParseInfo, and evaluateJs sends script back to the WebView through the same
 * callback.
 */
package com.galrifen.bwsr.analyze

import android.webkit.JavascriptInterface
import com.didiglobal.booster.instrument.c
import com.google.gson.GsonBuilder
import com.galrifen.bwsr.parse.ParseDialogCallback
import com.galrifen.bwsr.pojo.VideoParseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class JsObject(private val parseCallback: ParseDialogCallback?) : JsHttpBridge() {

  // Job plus the immediate main dispatcher
  private val scope2: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
  }

  @JavascriptInterface
  override fun sendLog(log: String) {
    c.logInfo("JSHttp", "log=${log}")
  }

  @JavascriptInterface
  override fun setVideoError(error: String, msg: String) {
    c.logInfo("JSHttp", "vbroswer.setVideoError=${error}")
    // The error string becomes the dismiss argument, whereas setVideoInfoEx always dismisses with
    // null.
    scope2.launch {
      parseCallback?.dismissAnalyzeDialog(error)
    }
  }

  @JavascriptInterface
  override fun setVideoInfoEx(flag: Boolean, info: String) {
    c.logInfo("JSHttp", "vbroswer.setVideoInfoEx=${info.length}")
    scope2.launch {
      parseCallback?.dismissAnalyzeDialog(null)
    }
  }

  @JavascriptInterface
  fun SetPlaylistInfo(listInfo: String?) {
    c.logInfo("JSHttp", "listInfo=$listInfo")
  }

  @JavascriptInterface
  override fun jsInside() {
    c.logInfo("JSHttp", "vbroswer.onJsInside")
  }

  @JavascriptInterface
  override fun beginParse() {
    c.logInfo("JSHttp", "vbroswer.beginParse")
  }

  @JavascriptInterface
  override fun log(log: String) {
    c.logInfo("JSHttp", log)
  }

  @JavascriptInterface
  override fun setCanDownloadUrl(url: String) {
    c.logInfo("JSHttp", "vbroswer.setCanDownloadUrl=${url}")
  }

  @JavascriptInterface
  override fun setCanDownload(canDownload: Boolean) {
    c.logInfo("wdw-js", "js call native method setCanDownload($canDownload)")
    scope2.launch {
      parseCallback?.onDownloadBtnStateChange(canDownload)
    }
  }

  @JavascriptInterface
  override fun setParseMsg(code: Int, status: Int, msg: String) {
    c.logInfo("JSHttp", "vbroswer.setParseMsg${code},${status}:${msg}")
  }

  @JavascriptInterface
  override fun setVideoInfo(info: String) {
    c.logInfo("wdw-js", "js call native method setVideoInfo($info)")
    var videoSourceInfo: VideoParseInfo? = null
    // On malformed JSON the exception is logged and videoSourceInfo stays null, so showParseDialog
    // still runs, with null.
    try {
      videoSourceInfo = GsonBuilder().create().fromJson(info, VideoParseInfo::class.java)
    } catch (e: Exception) {
      c.logWarn("JSHttp", "gson video info fail $info")
    }

    // Parsing happens on the calling thread and only the callback runs on main.
    scope2.launch {
      parseCallback?.showParseDialog(videoSourceInfo)
    }
  }

  @JavascriptInterface
  fun popupVideoError(error: String, msg: String) {
    c.logInfo("JSHttp", "error=$error msg=$msg")
  }

  @JavascriptInterface
  fun popupVideoInfo(info: String) {
    c.logInfo("JSHttp", "info=$info")
    var videoInfo: VideoParseInfo? = null
    try {
      videoInfo = GsonBuilder().create().fromJson(info, VideoParseInfo::class.java)
    } catch (e: Exception) {
      c.logWarn("JSHttp", "gson video info fail $info")
    }
    scope2.launch {
      parseCallback?.showParseDialog(videoInfo)
    }
  }

  override fun evaluateJs(js: String) {
    c.logInfo("JSHttp", "vbroswer.httpRes=${js}")
    scope2.launch {
      try {
        // The "javascript:" prefix turns the script into a URL the WebView can load, and
        // exceptions from callWebView are caught here rather than reaching the scope.
        val jsValue = "javascript:$js"
        parseCallback?.callWebView(jsValue)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

}
