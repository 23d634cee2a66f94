/*
 * Lists the songs of one source playlist so the user can add or remove each of them in a
 * destination playlist, with a done button that leads to the playlist detail screen. initView
 * reads the source id, destination id, title and the songs already present from the arguments,
 * builds the adapter over those songs and asks the view model to load the source playlist. Each
 * "list_data" event then replaces the adapter data with vm().list. The child-click handler in
 * initEvent changes the destination through the view model, mirrors the change in existList and
 * redraws only the clicked row.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.adapter.SelectAudioAdapter
import com.galrifen.player.music.viewmodel.AudioListViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.crash.CatchLinearLayoutManager
import com.galrifen.player.utils.ext.navigateSafe

class SelectAudioFragment : BaseTitleVMFragment<AudioListViewModel>() {

    companion object

    private var mAdapter: SelectAudioAdapter? = null
    /**
     * Playlist whose songs are shown; it also picks the analytics source value.
     */
    private var playlistId = ""
    /**
     * Playlist that the add and remove clicks change.
     */
    private var destPlaylistId = ""
    private var playlistName = ""
    private lateinit var tvDone: TextView
    /**
     * Songs already in the destination playlist, handed to the adapter. It is null when the
     * arguments carry no "exist_list"; the view model add and remove calls still run then, but
     * nothing is tracked here.
     */
    private var existList: ArrayList<UIAudioInfo>? = null
    private var source = ""
    override fun getContentLayoutId(): Int = R.layout.h0

    private fun initTitle() {
        toolBar.setTitle(playlistName)
        tvDone = TextView(context)
        tvDone.text = resources.getString(R.string.f4)
        toolBar.setRightViews(tvDone)
    }

    override fun initEvent() {
        mAdapter?.setOnItemChildClickListener { _, view, position ->
            val uiAudioInfo = vm().list[position]
            when (view.id) {
                R.id.of -> {
                    vm().addAudioToPlaylist(destPlaylistId, mutableListOf(vm().list[position]))
                    existList?.add(uiAudioInfo)
                    EventTracker.getInstance().logEventPairs("addsong_action", "from", "playlist", "source", source)
                }
                R.id.a_3 -> {
                    vm().removeAudioFromPlaylist(destPlaylistId, mutableListOf(vm().list[position]))
                    existList?.remove(uiAudioInfo)
                }
            }
            // Only the clicked row is rebound, so its state is redrawn after the change.
            mAdapter!!.notifyItemChanged(position)
        }
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        EventTracker.getInstance().logEvent("page_view", "page", "addsong_songlist")

        playlistId = requireArguments().getString("playlist_id") ?: ""
        destPlaylistId = requireArguments().getString("dest_playlist_id") ?: ""
        playlistName = requireArguments().getString("playlist_name", "")
        existList = requireArguments().getParcelableArrayList("exist_list")
        // Analytics source depends on which playlist the songs are picked from
        source = when (playlistId) {
            "all_playlist_id" -> "plist_all"
            "recent_playlist_id" -> "plist_recent"
            "collection_audio_palylist_id" -> "plist_favorite"
            else -> "plist_user"
        }
        initTitle()
        view!!.findViewById<RecyclerView>(R.id.zu).layoutManager = CatchLinearLayoutManager(context)
        mAdapter = SelectAudioAdapter(existList)
        mAdapter!!.setHasStableIds(true)
        view!!.findViewById<RecyclerView>(R.id.zu).adapter = mAdapter
        vm().isSelectAudio = true
        vm().bindVmEventHandler<Any?>(this, "list_data") {
            com.didiglobal.booster.instrument.c.logDebug(TAG, "show data list count = ${vm().list.size}")
            mAdapter?.setNewData(vm().list)
        }
        vm().loadByPlaylistId(this, playlistId)
    }

    override fun onTitleRightViewClick(v: View, step: Int) {
        when (v.id) {
            tvDone.id -> {
                findNavController().navigateSafe(
                    R.id.action_selectAudio_to_playListDetail
                )
            }
        }
    }
}
