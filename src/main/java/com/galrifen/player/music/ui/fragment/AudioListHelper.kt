/*
 * Connects a song list to its view model and the player. The init block subscribes to view-model
 * events that remove rows, dismiss the rename dialog or reload, and registers a player-state
 * observer that redraws the list. Taps start the music player; child taps open a song's menu or
 * play its video. Subclasses override removeAudioItems and reload, which is empty here.
 */
package com.galrifen.player.music.ui.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.music.PlayerStateObserver
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.adapter.AudioListAdapter
import com.galrifen.player.music.ui.dialog.FileRenameDialog
import com.galrifen.player.music.viewmodel.AudioListViewModel
import com.galrifen.player.ui.widget.PlaceholderStateView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

open class AudioListHelper(
    val fragment: BaseFragment,
    val playlistId: String,
    val viewModel: AudioListViewModel,
    var adapter: AudioListAdapter,
    val stateLayout: PlaceholderStateView,
    var analyticsFrom: String
) : BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    var renameDialog: FileRenameDialog? = null
    private var loader: PlayerStateObserver? = null
    /**
     * -1 means no tap yet, so the first tap always passes the 250 ms check.
     */
    private var lastClickTime: Long = -1L

    var isPlayable: Boolean = true

    init {
        // This event and "delete_file_success" both go through removeAudioItems, so a subclass
        // override runs for either one.
        viewModel.bindVmEventHandler(fragment, "remove_from_playlist") { it: Any? ->
            @Suppress("UNCHECKED_CAST")
            val audioList = (it as List<UIAudioInfo>)
            removeAudioItems(audioList)
        }

        viewModel.bindVmEventHandler(fragment, "remove_from_collection") { it: Any? ->
            val position = it as Int
            // The payload is an adapter position, not an item. When the last row goes, the state
            // view shows its error view.
            adapter.remove(position)
            if (adapter.data.size == 0) {
                stateLayout.showError()
            } else {
                stateLayout.showContent()
            }
        }

        viewModel.bindVmEventHandler(fragment, "rename") { it: Any? ->
            renameDialog?.dismiss()
        }

        viewModel.bindVmEventHandler(fragment, "delete_file_success") { it: Any? ->
            @Suppress("UNCHECKED_CAST")
            val audioList = (it as List<UIAudioInfo>)
            removeAudioItems(audioList)
        }

        viewModel.bindVmEventHandler(fragment, "delete_file_fail") { it: Any? ->
            reload()
        }
        // Redraws every row on each player state change, whatever the arguments are. It stays
        // registered until cancelLoader is called.
        loader = PlayerStateObserver { _, _ ->
            adapter.notifyDataSetChanged()
        }
        loader?.register()
        lastClickTime = -1
    }

    open fun removeAudioItems(audioList: List<UIAudioInfo>) {
        // removeAll matches by equality: items not in the adapter are ignored, and every equal
        // copy in the adapter is removed.
        adapter.data.removeAll(audioList)
        adapter.notifyDataSetChanged()
        if (adapter.data.size == 0) {
            stateLayout.showError()
        } else {
            stateLayout.showContent()
        }
    }

    fun cancelLoader() {
        loader?.unregister()
    }

    open fun reload() {

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast throws for any other adapter type; after it, adapter.data holds UIAudioInfo.
        adapter as AudioListAdapter
        if (view.id == R.id.pp) {
            val audioInfo = adapter.data[position].audioInfo!!
            // The position is captured at tap time; the callback reports whether the song is a
            // favourite, which the menu shows.
            viewModel.requestShowOperationDialog(audioInfo.id, "") { isCollected ->
                MainScope().launch {
                    onShowOperationDialog(this@AudioListHelper, isCollected, position)
                }
            }
        } else if (view.id == R.id.r3) {
            val context = fragment.requireContext()
            val videoPath = adapter.data[position].videoPath!!
            // Plays only this item's video, as a one-item list starting at index 0.
            PlayerHelper.playByNativePath(context, listOf(videoPath), 0, null, "")
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter is AudioListAdapter) {
            c.logDebug("AudioList", "click_song")
            val currentTime = System.currentTimeMillis()
            // Ignore taps that follow the previous one within 250 ms
            if (currentTime - lastClickTime > 250) {
                lastClickTime = currentTime
                // Nothing happens if the fragment has no activity.
                fragment.activity?.let {
                    CommonUtils.startMusicPlayer(
                        it,
                        adapter.data,
                        position,
                        playlistId,
                        isPlayable
                    )
                }
            }
        }
    }

}
