/*
 * Shows the playlists the user can pick songs from when filling a destination playlist, and passes
 * the choice on to the song-selection screen. buildArguments packs the destination id and its
 * current songs. initView reads that id and loads playlists through the view model, and on each
 * "list_data" event showAllPlaylist filters and shows them. Tapping a row forwards the chosen
 * playlist's id and name, together with the destination id and song list, under the keys the
 * song-selection screen reads.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.music.ui.adapter.PlayListAdapter
import com.galrifen.player.music.viewmodel.PlayListViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.crash.CatchLinearLayoutManager
import com.galrifen.player.utils.ext.navigateSafe

class SelectPlaylistFragment : BaseTitleVMFragment<PlayListViewModel>() {

    private var mAdapter: PlayListAdapter? = null
    var destPlaylistId = ""

    companion object {
        /**
         * Copies the songs into a new ArrayList for the parcelable key; with a null list no
         * "exist_list" entry is written, so readers get null.
         */
        fun buildArguments(destPlaylistId: String, list: MutableList<UIAudioInfo>?): Bundle {
            val bundle = Bundle()
            bundle.putString("dest_playlist_id", destPlaylistId)
            list?.let {
                val arrayList = arrayListOf<UIAudioInfo>()
                arrayList.addAll(it)
                bundle.putParcelableArrayList("exist_list", arrayList)
            }
            return bundle
        }
    }

    /**
     * Playlists as last shown after filtering; click positions index into this list, not into the
     * unfiltered view model data.
     */
    var list: List<UIPlaylist>? = null
    override fun getContentLayoutId(): Int = R.layout.h0

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        EventTracker.getInstance().logEvent("page_view", "page", "addsong_playlist")
        destPlaylistId = requireArguments().getString("dest_playlist_id") ?: ""
        toolBar.setTitle(getString(R.string.ac))
        view!!.findViewById<RecyclerView>(R.id.zu).layoutManager = CatchLinearLayoutManager(context)
        mAdapter = PlayListAdapter(false)
        view!!.findViewById<RecyclerView>(R.id.zu).adapter = mAdapter
        mAdapter!!.setOnItemClickListener { _, _, position ->
            val existList: ArrayList<UIAudioInfo>? = requireArguments().getParcelableArrayList("exist_list")
            val navController = findNavController()
            val arguments = Bundle()
            arguments.putString("playlist_id", list!![position].playlist!!.id)
            arguments.putString("dest_playlist_id", destPlaylistId)
            arguments.putString("playlist_name", list!![position].playlist!!.name)
            arguments.putParcelableArrayList("exist_list", existList)
            navController.navigateSafe(R.id.action_select_audio, arguments)
        }
        vm().bindVmEventHandler(this, "list_data") { it: List<UIPlaylist>? ->
            showAllPlaylist(it!!)
        }
        vm().loadAndObserveData(this)
    }

    override fun onTitleRightViewClick(v: View, step: Int) {
    }

    fun showAllPlaylist(list: List<UIPlaylist>) {
        com.didiglobal.booster.instrument.c.logDebug(TAG, "show data list count = ${list.size}")
        // Drops the destination itself and empty playlists: for [destination, an empty list, one
        // with 5 songs] only the last remains, at position 0.
        this.list = list.filter {
            it.playlist?.id != destPlaylistId && it.audioCount != 0
        }
        mAdapter?.setNewData(this.list)
    }
}
