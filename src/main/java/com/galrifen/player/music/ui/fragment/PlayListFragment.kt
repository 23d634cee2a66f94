/*
 * Shows the audio playlist tab: a list of playlists, an optional native-ad row at the end, and a
 * header with a count of regular playlists and a create button. loadData asks the view model to
 * load and observe playlists. Its "list_data" event calls showAllPlaylist, which appends the ad
 * row, rebuilds the header and passes the list to the adapter. When the player reports a state
 * change, the view model refreshes the list and audio data is reloaded. onResume puts an ad into
 * the trailing row. The click handlers read the `list` field by adapter position, so it must
 * always be the same list the adapter holds.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.mvp.SimpleView
import com.galrifen.player.music.PlayerStateObserver
import com.galrifen.player.music.StateChangeAdapter
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.music.ui.adapter.PlayListAdapter
import com.galrifen.player.music.ui.dialog.CreateAudioPlaylistDialog
import com.galrifen.player.music.viewmodel.PlayListViewModel
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.ui.widget.scrollbar.TouchScrollBar
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.crash.CatchLinearLayoutManager
import com.galrifen.player.utils.ext.navigateSafe
import java.lang.ref.WeakReference

class PlayListFragment : BaseVMFragment<PlayListViewModel>(), SimpleView {
    private var stateLayoutContainer: PlaceholderStateView? = null
    private var mAdapter: PlayListAdapter? = null

    /**
     * This is the list the adapter holds. It is replaced in showAllPlaylist and read by position
     * in both click listeners.
     */
    var list = mutableListOf<UIPlaylist>()

    override fun getLayoutId() = R.layout.es
    override fun isLazyLoad() = true

    override fun initData(savedInstanceState: Bundle?) {
        // Starts the view model's load; the results arrive later through the "list_data" event
        // registered in initView.
        loadData()
        // touch the repository singleton so it gets initialized
        UIAudioRepository
        AudioDataManager.load()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.zu)
        stateLayoutContainer = PlaceholderStateView(requireContext(), recyclerView)
        stateLayoutContainer?.showEmpty(false)
        mAdapter = PlayListAdapter().apply {
            setHasStableIds(true)
            adCloseCallback = {
                NativeAdManager.onNativeAdClosed(requireActivity())
            }
        }
        recyclerView.layoutManager = CatchLinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = null
        view!!.findViewById<TouchScrollBar>(R.id.a77).visibility = View.GONE

        // Child clicks read `list` at the clicked position. The play button plays the whole
        // playlist, using an empty id when the entry has no playlist.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.q4 -> {
                    vm().playAllAudioInList(list[position].playlist?.id ?: "", requireActivity())
                    EventTracker.getInstance()
                        .logEvent("playlist_tab_action", "act", "click_play")
                }
                R.id.ye -> {
                    com.didiglobal.booster.instrument.c.r0(AudioPlayerHost::class.java).release()
                }
            }
        }
        mAdapter!!.setOnItemClickListener { _, _, position ->
            // only regular playlists (type 0) open the detail page
            if (list[position].type != 0) return@setOnItemClickListener
            EventTracker.getInstance().logEvent("playlist_tab_action", "act", "click_plist")
            EventTracker.getInstance().logEvent("music_tab_action", "select", "select_playlist")
            findNavController().navigateSafe(
                R.id.action_play_list_detail,
                PlayListDetailFragment.createArgs(
                    list[position].playlist?.id ?: "",
                    list[position].playlist?.name ?: "",
                    list[position].playlist?.cover ?: ""
                )
            )
        }

        // This handler is the only code here that calls showAllPlaylist. It expects a non-null
        // list.
        vm().bindVmEventHandler(this, "list_data") { data: MutableList<UIPlaylist>? ->
            showAllPlaylist(data!!)
        }

        // The audio item and int are ignored, so any reported player state change refreshes the
        // view model's list and reloads audio data.
        val onReceive: (AudioInfoBean, Int) -> Unit = { _, _ ->
            vm().notifyListChange()
            AudioDataManager.reloadAudio()
        }
        // The observer gets the fragment only through a weak reference. Registration is skipped if
        // the reference is already cleared.
        val ownerReference = WeakReference<LifecycleOwner>(this)
        val stateObserver = PlayerStateObserver(ownerReference, onReceive)
        ownerReference.get()?.let { owner ->
            com.google.android.material.internal.c.observePlayState(owner, StateChangeAdapter(stateObserver))
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.a00).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        updateAD()
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        mAdapter?.notifyDataSetChanged()
    }

    override fun onTitleRightViewClick(v: View, type: Int) {
    }

    fun loadData(refreshUI: Boolean = false) {
        vm().loadAndObserveData(this)
    }

    fun showAllPlaylist(list: MutableList<UIPlaylist>) {
        com.didiglobal.booster.instrument.c.logDebug(TAG, "show data list count = ${list.size}")
        hideLoading()
        // this.list must be set before initHeadView, because the header count is computed from it.
        this.list = applyAddAdItem(list)
        initHeadView()

        mAdapter?.setNewData(this.list)
    }

    // appends a trailing ad item (type -1) unless the user is premium or one is already there
    private fun applyAddAdItem(list: MutableList<UIPlaylist>): MutableList<UIPlaylist> {
        if (BillingManager.isPremium()) return list
        if (list.lastOrNull()?.type == -1) return list
        // This reuses the ad row from the previous list, so an ad object set by updateAD stays
        // after a reload. Example: the old list is [A, B, ad] and the new data is [A, B, C]; the
        // result is [A, B, C, ad] with the same ad object. Premium users get no ad row at all.
        val adItem = if (this.list.lastOrNull()?.type == -1) {
            this.list.lastOrNull()
        } else {
            null
        } ?: UIPlaylist().apply { this.type = -1 }
        list.add(adItem)
        return list
    }

    private fun initHeadView() {
        val addPlaylistButton = view!!.findViewById<SkinColorFilterImageView>(R.id.ph)
        val tvHeadLeft = view!!.findViewById<TextView>(R.id.a_4)
        addPlaylistButton.setImageResource(R.drawable.ic_add_playlist)
        tvHeadLeft.visibility = View.VISIBLE
        // Only type 0 entries are counted. For types [0, 0, 1, -1] the header shows 2.
        tvHeadLeft.text =
            String.format(requireContext().resources.getString(R.string.qt),
                list.filter { it.type == 0 }.count())

        addPlaylistButton.setOnClickListener {
            EventTracker.getInstance().logEvent("playlist_tab_action", "act", "click_create")
            showCreateDialog()
        }
    }

    fun showCreateDialog() {
        CreateAudioPlaylistDialog("tablist").show(parentFragmentManager, "")
    }

    private fun updateAD() {
        (mAdapter?.data?.lastOrNull() as UIPlaylist?)?.let { adItem ->
            if (adItem.type == -1) {
                if (BillingManager.isPremium()) {
                    adItem.adObject = null
                } else {
                    val nativeAd = BannerPlacementHelper.getFirstAvailableAd(
                        "default_native_banner"
                    ) ?: return
                    adItem.adObject = nativeAd
                }
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun showEmpty() {
    }

    override fun showMessage(message: String) {
        CommonUtils.showMessage(this, message)
    }

    override fun showLoading() {
        // Loading and hiding only switch the placeholder view between its empty state and the list
        // content.
        stateLayoutContainer?.showEmpty(false)
    }

    override fun hideLoading() {
        stateLayoutContainer?.showContent()
    }
}
