/*
 * Stores canDownload in the view model and sends it to mBizManager as 1 or 2, together with the
 * autoAnalyze flag.
 */
package com.galrifen.bwsr.page

import com.galrifen.bwsr.view.BrowserWebView

internal fun setDownloadState(
    bWebView: BrowserWebView?,
    canDownload: Boolean,
    fragment: BrowserFragment
) {
    fragment.vm().canDownload = canDownload
    // With no sub view the button shows now; otherwise it waits on pendingAnalyticsButtonShow.
    if (bWebView == null || bWebView.subView == null) {
        fragment.showAnalyzeButton(canDownload)
        fragment.autoAnalyzeIfNeed()
    } else {
        fragment.pendingAnalyticsButtonShow = true
    }
    // 1: can download, 2: cannot download
    fragment.mBizManager.updateDownloadState(
        if (canDownload) {
            1
        } else {
            2
        }, fragment.autoAnalyze
    )
}
