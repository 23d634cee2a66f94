/*
 * Lets the user tap videos from a set of folders to mark them for a playlist, then return to the
 * playlist detail screen. initView copies the folder paths, playlist id and origin from the
 * arguments into the view model. It then creates the adapter and asks the view model to load the
 * folders. Only after that does it subscribe to "list_data" events, whose payload replaces the
 * adapter's rows. Row taps toggle selection in the view model and redraw only that row. The
 * toolbar's confirm text view logs the close and navigates away.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.music.ui.adapter.AddPlaylistVideoGridAdapter
import com.galrifen.player.ui.viewmodel.AddVideoPlaylistModel
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.widget.legacy.SkinTextView

class AddPlaylistVideoFragment :
    BaseTitleVMFragment<AddVideoPlaylistModel>() {

    var adapter: AddPlaylistVideoGridAdapter? = null

    private var tvConfirm: SkinTextView? = null

    override fun getContentLayoutId(): Int = R.layout.eq

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        AnalyticsHelper.getInstance().recordEvent("page_view", "page", "add_video_to_playlist_video")
        // A missing argument becomes an empty list, so bindFolderVideolist always receives a
        // non-null list.
        val folderList = arguments?.getStringArrayList("origin_folder_paths") ?: arrayListOf()
        // Absent playlist id or origin become empty strings rather than null; "from" is later sent
        // with the close event.
        vm().playlistId = arguments?.getString("playlist_id") ?: ""
        vm().from = arguments?.getString("from") ?: ""
        adapter = AddPlaylistVideoGridAdapter(arrayListOf())
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.let { adapter ->
                if (position < 0 || position >= adapter.data.size) {
                    return@setOnItemClickListener
                }
                // Unchecked cast: every adapter entry must be a VideoListItem or this throws
                // ClassCastException.
                val item = adapter.data[position] as VideoListItem
                vm().select(item)
                // Selection state lives in the view model, so only this row needs rebinding to
                // show the change.
                adapter.notifyItemChanged(position)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.zu).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.zu).adapter = adapter

        vm().bindFolderVideolist(this, folderList)

        vm().bindVmEventHandler(
            this,
            "list_data"
        ) { v: Any? ->
            (v as List<VideoListItem>?)?.let {
                // A null payload or a failed nullable cast is skipped, leaving the current rows
                // untouched.
                adapter?.setNewData(it)
            }
        }
        initToolbar()
    }

    private fun initToolbar() {
        // Read after bindFolderVideolist; a null uiFolder gives an empty title.
        toolBar.setTitle(vm().uiFolder?.name ?: "")
        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        tvConfirm = SkinTextView(context)
        tvConfirm!!.apply {
            text = this@AddPlaylistVideoFragment.resources.getString(R.string.f4)
            // This id is what onTitleRightViewClick compares against to recognise the confirm tap.
            id = R.id.a8o
        }
        toolBar.setRightViews(tvConfirm!!)
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
        val id = v.id
        // Any other right-side view id falls through and does nothing.
        when (id) {
            tvConfirm?.id -> {
                AnalyticsHelper.getInstance().recordEvents(
                    "video_playlist_action",
                    "act",
                    "click_close",
                    "from",
                    vm().from
                )
                findNavController().navigateSafe(
                    R.id.action_selectvideo_to_playlist_detail
                )
            }
        }
    }

    companion object
}
