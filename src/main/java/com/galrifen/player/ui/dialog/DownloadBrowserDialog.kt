package com.galrifen.player.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.pojo.VideoParseFile
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.utils.DeepLinkHelper

/**
 * Lists the files a page parse found; tapping one downloads it the way a single parsed file is
 * downloaded (a "download" deep link). If the download can't be started, the reshow callback
 * shows the list again.
 */
class DownloadBrowserDialog : BaseDialogFragment() {

    private var info: VideoParseInfo? = null
    private var reshowCallback: ((DownloadBrowserDialog) -> Unit)? = null

    fun setData(info: VideoParseInfo): DownloadBrowserDialog {
        this.info = info
        return this
    }

    fun setReshowCallback(callback: (DownloadBrowserDialog) -> Unit): DownloadBrowserDialog {
        reshowCallback = callback
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_download_browser
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A restored fragment has lost its data and has nothing to show.
        val info = info ?: return dismissAllowingStateLoss()
        val view = requireView()
        view.findViewById<TextView>(R.id.download_browser_title).text = info.title
        val list = view.findViewById<LinearLayout>(R.id.download_browser_list)
        info.files.forEachIndexed { index, file ->
            val row = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_download_browser_file, list, false) as TextView
            row.text = getString(R.string.download_browser_file, index + 1, file.url)
            row.setOnClickListener { download(info, file) }
            list.addView(row)
        }
    }

    private fun download(info: VideoParseInfo, file: VideoParseFile) {
        val activity = requireActivity()
        dismissAllowingStateLoss()
        val bean = DeepLinkInfo().apply {
            type = "download"
            title = info.title
            cover = info.picDefault
            path = file.url
            isNetworkStream = true
            audio = file.audioUrl
            extraInfo.pageUrl = info.url
            extraInfo.tag = file.fid
            if (!file.referer.isNullOrEmpty()) {
                extraInfo.header = "{\"referer\":\"${file.referer}\"}"
            }
        }
        if (file.url.isNullOrEmpty() || !DeepLinkHelper.handleDeepLink(activity, bean)) {
            reshowCallback?.invoke(this)
        }
    }
}
