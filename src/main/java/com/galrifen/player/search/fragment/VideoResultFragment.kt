/*
 * Shows video search results as a list and starts playback or per-item actions from it. The view
 * model delivers result lists through the "search_local_video_result" handler registered in
 * bindSearchResultEvent. The first delivery for a view creates the adapter, and later deliveries
 * replace its data. Tapping a row builds a playlist from the adapter's data and passes it to
 * PlayerHelper. Tapping the child view opens an operation dialog whose callbacks refresh, remove
 * or replay rows. mAdapter is shared by all these paths and is reset in onDestroyView, so the
 * click handlers rely on a result having arrived first.
 */
package com.galrifen.player.search.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.helper.SettingSnackbarHelper
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.search.viewmodel.SearchResultVideoModel
import com.galrifen.player.ui.adapter.VideoGridAdapter
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.crash.CatchLinearLayoutManager

class VideoResultFragment : BaseResultFragment<SearchResultVideoModel>(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Stays null until the first result for the current view, and goes back to null when that view
     * is destroyed; the click paths dereference it with !!.
     */
    private var mAdapter: VideoGridAdapter? = null
    
    /**
     * onTitleRightViewClick
     *
     * @param v 视图
     * @param position 位置
     */
    override fun onTitleRightViewClick(v: View, position: Int) {

    }

    /**
     * onItemChildClick
     *
     * @param adapter 适配器
     * @param view 视图
     * @param position 位置
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The dialog opens only when the tapped row's video and its id are non-null, which is what
        // lets showOperationDialog use video!! later.
        if (view?.id == R.id.pp) {
            (((adapter as VideoGridAdapter).data[position] as VideoListItem?)?.video?.id)?.let {
                showOperationDialog(position)
            }
        }
    }

    /**
     * getMType
     */
    override val mType = 1

    /**
     * initView
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The padding is applied after super.initView, which must already have inflated the view
        // that requireView returns.
        requireView().findViewById<RecyclerView>(R.id.zu).setPadding(
            0,
            b.dpToPx(requireContext(), 10.0f),
            0,
            0
        )
        vm().initEditPresenter(this)
    }

    /**
     * onActivityResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded after the base class has handled it, so the view model sees
        // every request code.
        vm().onActivityResult(requestCode, resultCode, data)
    }

    /**
     * bindSearchResultEvent
     */
    override fun bindSearchResultEvent() {
        // The video observer is attached before the result handler is registered.
        vm().observeVideo(this)
        // The content state is shown first; an empty or null list then switches it to the error
        // state, while the adapter keeps its previous rows.
        vm().bindVmEventHandler(this, "search_local_video_result") { data: List<VideoListItem>? ->
            mStateLayoutContainer?.showContent()
            // The adapter and layout manager are set up on the first result for each view. Later
            // results reuse the same adapter and only swap its data.
            if (mAdapter == null) {
                mAdapter = VideoGridAdapter(ArrayList())
                mAdapter?.onItemClickListener = this
                mAdapter?.onItemChildClickListener = this
                requireView().findViewById<RecyclerView>(R.id.zu).layoutManager =
                    CatchLinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.zu).adapter = mAdapter
                requireView().findViewById<RecyclerView>(R.id.zu).itemAnimator = null
            }
            // The key is set even when the list is empty, so the adapter always matches the latest
            // search.
            mAdapter!!.searchKey = mSearchKey
            c.logDebug(TAG, "searchKey = $mSearchKey, show data list count = ${data?.size}")
            if (!data.isNullOrEmpty()) {
                mAdapter!!.searchKey = mSearchKey
                mAdapter!!.setNewData(data)
            } else {
                mStateLayoutContainer?.showError()
            }
        }
    }

    /**
     * onItemClick
     *
     * @param adapter 适配器
     * @param view 视图
     * @param position 位置
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        onClickVideoItem(position, view)
    }

    /**
     * onClickVideoItem
     *
     * @param position 位置
     * @param view 视图
     */
    fun onClickVideoItem(position: Int, view: View?, isAutoPlay: Boolean = false) {
        // The playlist covers the whole list, not just the tapped row. For example, with rows
        // [type -2, A, B], tapping position 2 gives the list [A, B] and a playIndex of 1.
        val data = mAdapter!!.data
        val item = data[position] as VideoListItem
        val videoInfoList = mutableListOf<VideoInfo>()
        for (bean in data) {
            // -2 marks entries that carry no playable video
            if (bean.itemType != -2) {
                bean.video?.let {
                    videoInfoList.add(it)
                }
            }
        }
        // The index stays 0 when no entry matches the tapped video's id, for example when its
        // video is null. When ids repeat, the first match is used.
        var playIndex = 0
        for (i in videoInfoList.indices) {
            if (videoInfoList[i].id == item.video?.id) {
                playIndex = i
                break
            }
        }
        // The keyboard is hidden before the player is launched.
        CommonUtils.hideKeyboard(activity)
        PlayerHelper.playVideoInfos(
            requireContext(),
            videoInfoList,
            playIndex,
            view?.findViewById<ImageView>(R.id.p5),
            "Search",
            isAutoPlay
        )
        EventTracker.getInstance().logEventPairs("search_play_start", "act", "play_start", "type", "video")
    }

    /**
     * showOperationDialog
     *
     * @param position 位置
     */
    private fun showOperationDialog(position: Int) {
        val bean = mAdapter!!.data[position] as VideoListItem
        // This non-null assertion relies on the check in onItemChildClick.
        val videoInfo = bean.video!!
        vm().showOperationDialog(
            lifecycleScope,
            videoInfo,
            "search",
            false,
            collectionCallBack = { success ->
                if (success) {
                    mAdapter?.notifyItemChanged(position)
                } else {
                    ToastUtils.showResToast(R.string.w1)
                }
            },
            deleteCallBack = { success ->
                if (success) {
                    // The item is removed from the adapter's own list in place. A full refresh
                    // follows because the positions of the rows after it shift.
                    UiVideoHelper.removeDeletedVideos(listOf(videoInfo), mAdapter!!.data)
                    mAdapter?.notifyDataSetChanged()
                }
            },
            renameCallBack = {
                mAdapter?.notifyItemChanged(position)
            }, mutePlayCallBack = {
                onClickVideoItem(position, null, true)
            }, notDisplayCallBack = { success ->
                if (success) {
                    // The snackbar is shown only when hiding the item succeeds, and it is attached
                    // to a view found in this fragment's layout.
                    SettingSnackbarHelper.showVideoSettingSnackbar(
                        this@VideoResultFragment,
                        requireView().findViewById<ConstraintLayout>(R.id.ff)
                    )
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view gets its own adapter on its first result.
        mAdapter = null
    }

    companion object {
        /**
         * The arguments are attached before the fragment is added, so the base class can read them
         * when the fragment starts.
         */
        fun newInstance(args: Bundle) = VideoResultFragment().apply { arguments = args }
    }
}
