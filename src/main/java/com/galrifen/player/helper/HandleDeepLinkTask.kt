/*
 * Forwards a parsed result to AnalyzeHelper.handleParseInfo, always marked as cached, a flag that
 * only appears in that method's debug log.
 */
package com.galrifen.player.helper

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.player.bean.DeepLinkInfo

internal fun handleDeepLinkTask(
    info: VideoParseInfo,
    activity: FragmentActivity,
    bean: DeepLinkInfo, webView: WebView?
) {
    AnalyzeHelper.handleParseInfo(info, activity, bean, webView, true)
}
