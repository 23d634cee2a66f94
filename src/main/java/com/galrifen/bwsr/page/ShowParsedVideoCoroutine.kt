/*
 * Closes the browser page's analyze dialog, then shows a toast for a null result or an empty file
 * list; otherwise it fills a missing URL from the active tab and hands the info to mBizManager.
 */
package com.galrifen.bwsr.page

import android.widget.Toast
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.pojo.VideoParseInfo

fun showParsedVideo(fragment: BrowserFragment, videoParseInfo: VideoParseInfo?) {
    fragment.analyzeDialog?.dismissAllowingStateLoss()
    if (videoParseInfo == null || videoParseInfo.files.isNullOrEmpty()) {
        Toast.makeText(fragment.requireContext(), R.string.cu, Toast.LENGTH_LONG).show()
        return
    }
    if (videoParseInfo.url.isNullOrEmpty()) {
        videoParseInfo.url = BrowserTabManager.activeTab?.url
    }
    fragment.mBizManager.onVideoParsed(videoParseInfo)
}
