/*
 * Settings screen that hosts a DownloadSettingLayout under a centered toolbar title and logs a
 * page view when its view is set up. The caller's "from" argument is forwarded to the layout, and
 * the layout's own title is hidden.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.ui.widget.DownloadSettingLayout
import com.galrifen.player.utils.EventTracker

class DownloadsSettingFragment : BaseTitleFragment() {

    override fun getContentLayoutId(): Int {
        return R.layout.em
    }


    /**
     * There is no right-side title action, so clicks there do nothing.
     */
    override fun onTitleRightViewClick(view: View, rightPosition: Int) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolBar.setTitle(resources.getString(R.string.hs))   //下载设置
        toolBar.setTitleGravity(Gravity.CENTER)
        EventTracker.instance.logEvent("page_view", "page", "download_setting")

        // requireArguments throws if the fragment was started without a bundle. A missing "from"
        // key falls back to the default given here.
        val from = requireArguments().getString("from", "")
        view!!.findViewById<DownloadSettingLayout>(R.id.a2s).from = from
        view!!.findViewById<DownloadSettingLayout>(R.id.a2s).setShowTitle(false)
    }

    companion object {
        @JvmStatic
        fun getNavigationArgs(from: String): Bundle {
            val bundle = Bundle()
            bundle.putString("from", from)
            return bundle
        }
    }
}
