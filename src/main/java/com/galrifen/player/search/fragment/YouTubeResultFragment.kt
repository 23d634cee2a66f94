/*
 * Lists YouTube search results for the current key and plays a chosen row in a floating window or
 * in the full player. Results arrive as view-model events. The first result builds the adapter and
 * list, later results replace the rows, load-more pages are appended, and errors either change the
 * state layout or show a toast. For non-premium users, a page whose third row is not already of
 * type -1 gets an ad row at index 2. Rows of type -1 are left out of the playlist. A tap goes
 * through the saved play mode, or a choice dialog when none is saved, then an overlay-permission
 * check before floating playback.
 */
package com.galrifen.player.search.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.UrlUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.database.entity.FileInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.floatwindow.permission.PermissionCallback
import com.galrifen.pl.ui.publish.PlayerUiParams
import com.galrifen.pl.ui.publish.PublishConfig
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.search.SearchLoadMoreView
import com.galrifen.player.search.adapter.YouTubeResultAdapter
import com.galrifen.player.search.data.Row
import com.galrifen.player.search.data.YouTubeSearchInfo
import com.galrifen.player.search.viewmodel.SearchResultVideoModel
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.YouTubeSelectDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PlayerNavigationHelper
import com.galrifen.player.utils.crash.CatchLinearLayoutManager

class YouTubeResultFragment : BaseResultFragment<SearchResultVideoModel>(),
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Null until the first search result for the current view arrives; cleared again in
     * onDestroyView.
     */
    var mAdapter: YouTubeResultAdapter? = null
    /**
     * Records the play mode last picked through a click or the dialog; it starts at -1.
     */
    var mPlayType = -1
    /**
     * The Boolean passed to each listener decides whether the choice is remembered. When it is
     * true, the mode goes into AudioPreferences under YOUTUBE_PLAY_TYPE, so onItemClick skips this
     * dialog afterwards, and a setting_action event is sent. Either way a youtube_popup_guide
     * event is sent with state "1" or "0", and playback then starts.
     */
    private fun showSelectPlayTypeDialog(list: List<Row>, position: Int) {
        val dialog = YouTubeSelectDialog(requireContext()).apply {
            onPopupClickListener = {
                var state = "0"
                if (it) {
                    state = "1"
                    AudioPreferences.putInt2(YOUTUBE_PLAY_TYPE, YOUTUBE_PLAY_AS_POPUP)
                    PublishHostLocator.getHostBuilder("setting_action")
                        .put("object", "youtube_pop_up")
                        .put("state", "0")
                        .send()
                }
                PublishHostLocator.getHostBuilder("youtube_popup_guide")
                    .put("act", "pop_up")
                    .put("state", state)
                    .send()
                mPlayType = YOUTUBE_PLAY_AS_POPUP
                requestFloatPlay(list, position)
            }
            // Same steps as the popup listener, except that this one stores YOUTUBE_PLAY_AS_FULL
            // and opens the full player directly, with no overlay check.
            onFullScreenClickListener = {
                var state = "0"
                if (it) {
                    state = "1"
                    AudioPreferences.putInt2(YOUTUBE_PLAY_TYPE, YOUTUBE_PLAY_AS_FULL)
                    PublishHostLocator.getHostBuilder("setting_action")
                        .put("object", "youtube_pop_up")
                        .put("state", "1")
                        .send()
                }
                PublishHostLocator.getHostBuilder("youtube_popup_guide")
                    .put("act", "full_screen")
                    .put("state", state)
                    .send()
                mPlayType = YOUTUBE_PLAY_AS_FULL
                startPlayer(list, position)
            }
        }
        // The impression event is sent before the dialog is shown, whichever button is later
        // pressed.
        PublishHostLocator.getHostBuilder("youtube_popup_guide")
            .put("act", "imp")
            .send()
        dialog.show()
    }

    override fun bindSearchResultEvent() {
        vm().bindVmEventHandler<Any?>(this, "search_youtube_result") {
            val data = it as YouTubeSearchInfo
            mStateLayoutContainer?.showContent()
            // The adapter and RecyclerView are wired on the first result for each view. Later
            // searches reuse them and only replace the rows.
            if (mAdapter == null) {
                mAdapter = YouTubeResultAdapter().apply {
                    onItemClickListener = this@YouTubeResultFragment
                    onItemChildClickListener = this@YouTubeResultFragment
                    adCloseCallback = {
                        // drop the ad rows once the ad is closed
                        mAdapter?.apply {
                            this.data.removeAll { row -> row.type == -1 }
                            notifyDataSetChanged()
                        }
                    }
                }
                // Load-more is tied to the result RecyclerView; scrolling near the end calls
                // onLoadMoreRequested.
                mAdapter!!.apply {
                    setEnableLoadMore(true)
                    setOnLoadMoreListener(
                        this@YouTubeResultFragment,
                        requireView().findViewById(R.id.zu)
                    )
                    setLoadMoreView(SearchLoadMoreView())
                }
                requireView().apply {
                    findViewById<RecyclerView>(R.id.zu).apply {
                        layoutManager = CatchLinearLayoutManager(this@YouTubeResultFragment.context)
                        adapter = mAdapter
                        itemAnimator = null
                    }
                }
            }
            val rows = data.data.rows
            c.logDebug(
                TAG,
                "searchKey = $mSearchKey, data list count = ${data.data.rows.size}"
            )
            // An empty first page shows the error state and logs a failure. Otherwise the adapter
            // gets the search key and the rows, with an ad possibly inserted, replace all previous
            // data.
            if (rows.isNotEmpty()) {
                mAdapter?.searchKey = mSearchKey
                mAdapter?.setNewData(rows.toMutableList().insertAdItemIfNeed())
                EventTracker.getInstance().logEvent("search_action", "state", "succ")
            } else {
                mStateLayoutContainer?.showError()
                EventTracker.getInstance().logEvent("search_action", "state", "fail")
            }
        }
        // Handles the next page requested through onLoadMoreRequested.
        vm().bindVmEventHandler<Any?>(this, "youtube_load_more") {
            val data = it as YouTubeSearchInfo
            // The loading footer is reset before either branch, so it does not stay spinning.
            mAdapter?.loadMoreComplete()
            val rows = data.data.rows
            if (rows.isNotEmpty()) {
                mAdapter?.apply {
                    // The ad check runs on the new page alone. For example, a 10-row page gets its
                    // ad at index 2 of that page before being appended after the existing rows.
                    this.data.addAll(rows.toMutableList().insertAdItemIfNeed())
                    notifyDataSetChanged()
                }
            } else {
                // An empty page marks the end, so no further load-more requests are made.
                mAdapter?.loadMoreEnd()
            }
        }
        // With an adapter already in place, any running load-more is finished first. In container
        // state 1 the failure is logged, and the container switches to state 3 while keeping the
        // old state in previousState. In any other state only a toast is shown. With no adapter
        // yet, the failure is always logged and the container switches to state 3.
        vm().bindVmEventHandler<Any?>(this, "search_youtube_error") {
            val adapter = mAdapter
            if (adapter != null) {
                adapter.loadMoreComplete()
                if (mStateLayoutContainer?.state == 1) {
                    EventTracker.getInstance().logEvent("search_action", "state", "fail")
                    mStateLayoutContainer?.apply {
                        previousState = state
                        state = 3
                        updateView()
                    }
                } else {
                    ToastUtils.showToastWithDuration(getString(R.string.o6))
                }
            } else {
                EventTracker.getInstance().logEvent("search_action", "state", "fail")
                mStateLayoutContainer?.apply {
                    previousState = state
                    state = 3
                    updateView()
                }
            }
        }
    }

    override val mType = 0

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        // Runs after the base setup, so it sets the empty icon and error text on whatever state
        // container that setup created.
        mStateLayoutContainer?.apply {
            emptyIconRes = R.drawable.xd
            errorMessage = getString(R.string.o6)
        }
    }

    /**
     * Inserts an ad row at index 2 only if the list has at least three rows, the user is not
     * premium, and the third row is not already of type -1. For example, rows [A, B, C, D] become
     * [A, B, ad, C, D], while [A, B] is left unchanged. The same list is returned, changed in
     * place.
     */
    fun MutableList<Row>.insertAdItemIfNeed(): MutableList<Row> {
        val type = getOrNull(2)?.type
        if (type != null
            && !BillingManager.isPremium()
            && type != -1
        ) {
            add(2, Row.getAdItem())
        }
        return this
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only the child view qq shares. It sends a fixed string followed by the row's URL as
        // plain text.
        if (view.id == R.id.qq && adapter is YouTubeResultAdapter) {
            val row = adapter.data[position] as Row
            ShareUtils.shareText(
                mContext!!,
                mContext!!.resources.getString(R.string.a49),
                mContext!!.resources.getString(R.string.a48) + row.url,
                null
            )
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter is YouTubeResultAdapter) {
            val d = adapter.data[position] as Row
            // Rows whose URL yields no YouTube id are ignored, and no event is logged for them.
            if (!TextUtils.isEmpty(UrlUtils.extractYoutubeId(d.url))) {
                // An open floating player takes the row, whatever play mode is saved.
                if (FloatPlayer.isFloatShowing()) {
                    requestFloatPlay(adapter.data, position)
                    return
                }
                // -1 is the default when no mode is saved, and it opens the choice dialog. Any
                // other stored value starts nothing, though the event below is still logged.
                when (AudioPreferences.getInt2(YOUTUBE_PLAY_TYPE, -1)) {
                    YOUTUBE_PLAY_AS_POPUP -> {
                        mPlayType = YOUTUBE_PLAY_AS_POPUP
                        requestFloatPlay(adapter.data, position)
                    }
                    YOUTUBE_PLAY_AS_FULL -> {
                        mPlayType = YOUTUBE_PLAY_AS_FULL
                        startPlayer(adapter.data, position)
                    }
                    -1 -> {
                        showSelectPlayTypeDialog(adapter.data, position)
                    }
                }
                EventTracker.getInstance().logEventPairs(
                    "search_play_start",
                    "act", "play_start",
                    "type", "youtube"
                )
            }
        }
    }

    /**
     * Asks for the next page for the same key; the reply arrives as the "youtube_load_more" event.
     */
    override fun onLoadMoreRequested() {
        vm().requestYoutubeLoadMore(mSearchKey)
    }

    override fun onTitleRightViewClick(v: View, id: Int) {

    }

    /**
     * With overlay permission the row plays floating at once. Otherwise a permission dialog is
     * shown, and if it is refused the row opens in the full player instead. Nothing happens when
     * the fragment has no activity.
     */
    fun requestFloatPlay(list: List<Row>, position: Int) {
        if (FloatPermissionHelper.canDrawOverlay(context)) {
            startPlayer(list, position, true)
        } else {
            activity?.let {
                FloatPermissionHelper.showAuthorizationDialog(
                    it,
                    "youtube",
                    object : PermissionCallback {
                        override fun onPermissionCallback(granted: Boolean) {
                            if (granted) {
                                startPlayer(list, position, true)
                            } else {
                                startPlayer(list, position, false)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Builds a playlist without rows of type -1 and converts the clicked position into an index
     * within it. For example, rows [A, ad, B, C] with position 2 give files [A, B, C] and index 1.
     */
    fun startPlayer(list: List<Row>, position: Int, fromFloat: Boolean = false) {
        val files = ArrayList<VideoInfo>()
        var index = position
        list.forEachIndexed { i, row ->
            if (row.type != -1) {
                if (position == i) {
                    index = files.size
                }
                files.add(VideoInfo("").apply {
                    path = row.url
                    title = row.title
                    getExtMapInfo()["key_ext_author"] = row.author
                })
            }
        }
        // The built parameters carry the YouTube source, player type 2000 and a fixed subtitle
        // string.
        val playerParams = PlayerHelper.buildPlayerParams(
            files,
            index,
            "1_ytb_search"
        ).apply {
            mediaSource = "youtube"
            playerType = 2000
            subtitle = getString(R.string.wz)
        }
        val uiParams = PlayerUiParams(playerParams)
        // An IllegalStateException thrown in this block, such as from requireContext on a detached
        // fragment, is dropped, and nothing plays.
        try {
            CommonUtils.hideKeyboard(activity)
            if (fromFloat) {
                PlayerNavigationHelper.getInstance()
                // hand the switch list over to the shared config before opening the window
                val switchList = uiParams.switchList
                // The switch list moves into the shared video list of PublishConfig, replacing its
                // contents, and is then cleared from uiParams.
                if (switchList != null) {
                    PublishConfig.getInstance().videoList.apply {
                        clear()
                        addAll(switchList)
                    }
                    uiParams.switchList = null
                }
                // Permission is checked again, because the denied-permission path may still reach
                // here.
                if (FloatPermissionHelper.canDrawOverlay(context)) {
                    FloatPlayer.show("", uiParams, uiParams.from ?: "")
                }
            } else {
                (b.getFragmentActivity(mContext!!) as MainActivity?)?.setAudioControllerVisiable(
                    false,
                    false
                )
                // The audio controller is hidden first, then the full player is opened.
                PlayerNavigationHelper.getInstance().startVideoPlayer(requireContext(), uiParams)
            }
        } catch (_: IllegalStateException) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view gets its own adapter on its first result.
        mAdapter = null
    }

    companion object {
        fun newInstance(args: Bundle) = YouTubeResultFragment().apply { arguments = args }

        /**
         * Preference key for the saved play mode. Its values are 0 for popup and 1 for full
         * screen, and reading it with default -1 means that nothing is saved.
         */
        const val YOUTUBE_PLAY_TYPE = "youtube_play_type"
        const val YOUTUBE_PLAY_AS_POPUP = 0
        const val YOUTUBE_PLAY_AS_FULL = 1
    }
}
