/*
 * Shows local audio search results in a list within the shared search-result tab layout.
 * bindSearchResultEvent subscribes to the view model's audio results and, on each delivery, either
 * shows the rows or switches to the error placeholder when the list is null or empty. List clicks
 * go to a SearchAudioListFragment helper built together with the adapter. onDestroyView cancels
 * the helper's loader and drops the adapter, so the next view rebuilds the list wiring.
 */
package com.galrifen.player.search.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.base.VMFactory
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.ui.adapter.AudioListAdapter
import com.galrifen.player.music.ui.fragment.AudioListHelper
import com.galrifen.player.mvp.SimpleView
import com.galrifen.player.search.viewmodel.SearchResultVideoModel
import com.galrifen.player.utils.crash.CatchLinearLayoutManager

class AudioResultFragment : BaseResultFragment<SearchResultVideoModel>(), SimpleView {

    companion object {
        /**
         * The bundle is stored as arguments, but initView reads the search key only from saved
         * state.
         */
        fun newInstance(args: Bundle) = AudioResultFragment().apply { arguments = args }
    }

    private var mAdapter: AudioListAdapter? = null
    private var mAudioListViewPresenter: AudioListHelper? = null
    /**
     * Passed to the click helper as its analytics source label; this class never changes it.
     */
    private var analyticsFrom: String = "search_result"

    override val vmFactory by lazy { VMFactory(requireContext()) }

    override fun bindSearchResultEvent() {
        vm().observeAudio(this)
        vm().bindVmEventHandler(this, "search_local_audio_result") { data: List<UIAudioInfo>? ->
            mStateLayoutContainer?.showContent()
            // The adapter and its presenter are created lazily on the first result
            if (mAdapter == null) {
                // Adapter, layout manager and click presenter are wired on the first result for
                // each view, since mAdapter stays set until the view is destroyed.
                mAdapter = AudioListAdapter("", 5)
                // The base class looks up this same RecyclerView id when it builds the placeholder
                // view.
                view!!.findViewById<RecyclerView>(R.id.zu).layoutManager = CatchLinearLayoutManager(context)
                view!!.findViewById<RecyclerView>(R.id.zu).adapter = mAdapter
                view!!.findViewById<RecyclerView>(R.id.zu).itemAnimator = null
                // The helper gets the view model, adapter and state container;
                // mStateLayoutContainer must be non-null here, since !! throws otherwise.
                mAudioListViewPresenter =
                    SearchAudioListFragment(
                        this,
                        this,
                        "all_playlist_id",
                        vm(),
                        mAdapter!!,
                        mStateLayoutContainer!!,
                        analyticsFrom
                    )
                // One helper handles both child-view clicks and whole-row clicks.
                mAdapter!!.setOnItemChildClickListener(mAudioListViewPresenter)
                mAdapter!!.setOnItemClickListener(mAudioListViewPresenter)
            }
            c.logDebug(TAG, "searchKey = $mSearchKey, data list count = ${data?.size}")
            // Null or empty data shows the error placeholder but leaves the adapter's previous
            // rows in place; showEmpty clears them.
            if (data.isNullOrEmpty()) {
                mStateLayoutContainer?.showError()
            } else {
                // Stores the current search key on the adapter along with the new rows.
                mAdapter!!.searchKey = mSearchKey
                mAdapter!!.setNewData(data)
            }
        }
    }

    /**
     * The base class passes this value to vm().requestSearch as this tab's result type.
     */
    override val mType: Int
        get() = 2

    override fun onTitleRightViewClick(view: View, viewId: Int) {
    }

    override fun showLoading() {
        mStateLayoutContainer?.showEmpty(false)
    }

    fun showEmpty() {
        // Needs the adapter built by a first result; it clears the rows and then shows the error
        // placeholder.
        mAdapter!!.data.clear()
        mAdapter!!.notifyDataSetChanged()
        mStateLayoutContainer?.showError()
    }

    override fun hideLoading() {
        mStateLayoutContainer?.hideProgress()
    }

    override fun showMessage(message: String) {
        CommonUtils.showToast(this, message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels loading through the helper if one was built; the helper field itself is only
        // replaced on the next first result.
        mAudioListViewPresenter?.cancelLoader()
        mAdapter = null
    }
}
