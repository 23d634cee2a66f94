/*
 * Hosts a folder list as the first step of adding videos to a playlist. initView reads the
 * playlist id and a "from" tag from its arguments and embeds a FolderListFragment in its
 * container. It hooks a click on a folder to navigate to the video picker, passing along the same
 * playlist id and tag together with that folder's paths. Long clicks on folders are disabled.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.utils.ext.navigateSafe

class AddPlayListFolderFragment : BaseTitleFragment() {
    companion object

    private lateinit var playlistId: String
    private var from: String = ""
    private var folderListFragment: FolderListFragment? = null
    private var lastAnimationTime = 0L

    override fun onTitleRightViewClick(v: View, iconPosition: Int) {

    }

    private fun initToolbar() {
        toolBar.setTitle(resources.getString(R.string.ae))
        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)

    }

    override fun getContentLayoutId(): Int {
        return R.layout.ec
    }

    override fun initView(savedInstanceState: Bundle?) {
        AnalyticsHelper.getInstance()
            .recordEvent("page_view", "page", "add_video_to_playlist_folder")
        // Missing arguments become empty strings, so playlistId is always set before the click
        // handler can read it.
        playlistId =
            arguments?.getString("playlist_id", "") ?: ""
        from =
            arguments?.getString("from", "") ?: ""
        super.initView(savedInstanceState)
        initToolbar()
        folderListFragment = FolderListFragment()
        folderListFragment?.apply {
            changeCurType(0)
            // An empty handler makes long clicks on folders do nothing.
            onItemLongClickListener = { _, _ -> }
            onItemClickListener = { _, uiFolder ->
                AnalyticsHelper.getInstance()
                    .recordEvents("video_playlist_action","act","click_folder","from",from)
                val navController = this@AddPlayListFolderFragment.findNavController()
                val args = Bundle()
                args.putString("playlist_id", playlistId)
                args.putStringArrayList(
                    "origin_folder_paths",
                    ArrayList(uiFolder.folderInfos?.map { it.path ?: "" } ?: listOf())
                )
                args.putString("from", from)
                navController.navigateSafe(R.id.action_add_playlist_video_fragment, args)
            }
        }

        // Added through childFragmentManager so the list lives and is destroyed with this
        // fragment.
        childFragmentManager.beginTransaction()
            .replace(R.id.k8, folderListFragment!!)
            .commit()
    }

}
