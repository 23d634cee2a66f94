/*
 * Shows the videos of one data source, picked by the data_source_from argument, as a two-column
 * grid or a one-column list with native ad items woven in. Items arrive without ads through
 * setListData. It inserts ad items with addAdBean, waits on an IO coroutine for the playlist when
 * only its id is known, and passes the result to the base class. curListData keeps the last
 * ad-woven list so ad items can be reused. Pull-to-refresh for sources 0 and 1 watches
 * VideoDataManager status LiveData and rescans only after the previous scan is DONE. Clicks play
 * videos or open the operation dialog or edit page, and EventBus messages patch items in place.
 */
package com.galrifen.player.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.media.MediaScope
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.datamanager.impl.SetSortTypeCoroutine
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.utils.getVideoType
import com.galrifen.pl.ui.utils.isMediaVideo
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.init.PLogTask
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.helper.SettingSnackbarHelper
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.music.data.AudioDataStore
import com.galrifen.player.mvp.contract.VideoListView
import com.galrifen.player.mvp.presenter.VideoListPresenter
import com.galrifen.player.repository.VirtualFolderRepository
import com.galrifen.player.ui.adapter.VideoGridAdapter
import com.galrifen.player.ui.widget.scrollbar.CustomIndicator
import com.galrifen.player.ui.widget.scrollbar.TouchScrollBar
import com.galrifen.player.ui.widget.scrollbar.UserScrollListener
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PullUpReporter
import com.galrifen.player.utils.StartupTimer
import com.galrifen.player.utils.crash.CatchGridLayoutManager
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.player.utils.ext.toSortType
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

open class VideoListFragment : BaseMulListMvpFragment<VideoListPresenter, VideoListItem>(), VideoListView, BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Holds the folder shown for source 0. It is empty until onCreate reads the arguments, and
     * initView replaces an empty name with a string resource.
     */
    private var mFolderName = ""
    private var mIsExternal = false
    var mPlaylistId: String? = null
    /**
     * Cleared after the first realSetListData, so the jump to the playlist's last played video
     * happens only once.
     */
    private var isFirstSetListData = true
    /**
     * Guards the one-time startup draw report registered in initView.
     */
    private var mHasLogListDraw = false
    var page = "video_tab"
    /**
     * Sets the number of columns in grid mode; the other modes use one column.
     */
    private val gridSpanCount = 2
    /**
     * Assigned in init, and again inside createLayoutManager itself; onUpdateDatasType changes its
     * span count.
     */
    private lateinit var layoutManager: CatchGridLayoutManager
    /**
     * Picks the list's source: 0 folder, 1 homepage, 2 history, 3 favorite as logged in initView,
     * while 4, 6 and 7 have their own branches. It stays 1 until onCreate reads the arguments.
     */
    var dataSourceFrom = 1
    private val layoutId = R.layout.fe
    /**
     * When false, addAdBean inserts no ads; the adapter's ad close callback sets it.
     */
    var isShowNativeAd = true
    private var startAnimationTime: Long = 0L
    /**
     * Set from outside; the next realSetListData runs the grid animation once and clears it.
     */
    var isFirstShowAnimation: Boolean = false
    var mPlaylist: Playlist? = null
    /**
     * Counts the setListData calls that got past the refresh guard.
     */
    private var loadingNotifyCount = 0
    /**
     * Kept so that a later initRefresh, called from updateDataSource, can detach the previous
     * observer before adding a new one.
     */
    private var refreshLiveData: LiveData<RefreshStatus>? = null
    private var refreshObserver: Observer<RefreshStatus>? = null
    /**
     * Set by pull-to-refresh and ORed into each ad item's isExpanded in addAdBean.
     */
    var freshAd = false
    private var curSortType = 0

    init {
        layoutManager = createLayoutManager() as CatchGridLayoutManager
    }

    /**
     * Gives the origin label passed to the player: only source 0 counts as folder.
     */
    private fun getOriginFrom(): String {
        if (dataSourceFrom == 0) return "folder"
        return "homepage"
    }

    var onDataLoadFinishListener: (() -> Unit)? = null

    /**
     * Holds the last list produced by addAdBean, ads included, so an ad item at the same slot can
     * be reused next time.
     */
    private var curListData = mutableListOf<VideoListItem>()

    /**
     * Both values are read from remote config once, on first use.
     */
    private val firstShowLine by lazy(IntConfigProvider.firstShowLineProvider)

    private val adInterval by lazy(IntConfigProvider.adIntervalProvider)

    private fun addAdBean(list: MutableList<VideoListItem>): MutableList<VideoListItem> {
        // Returns a copy without inserting anything; curListData is left as it was.
        if (!isShowNativeAd) {
            return list.toMutableList()
        }
        val dataList = list
        val itemsCount = dataList.size
        //行数未超过不处理
        if (itemsCount < firstShowLine || adInterval <= 0) {
            // Returned as is, not copied, and curListData is not updated.
            return list
        }
        val newData = mutableListOf<VideoListItem>()
        // Counts rows so that the first ad lands on the configured first-show line
        var lineCount = adInterval - firstShowLine + 1
        // Set when an ad is held back because the next cell is on the same grid row.
        var isFirstRowNoAd = false
        // Counts the ads inserted so far, so index + offset is the new ad's slot in the output
        // list.
        var offset = 0
        dataList.forEachIndexed { index, dataItem ->
            // Previously inserted ad items (type -1) are dropped and re-inserted below
            if (dataItem.itemType != -1) {
                newData.add(dataItem)
            }
            // Only video items advance the row count or can be followed by an ad.
            if (!dataItem.isFolderType()) return@forEachIndexed
            // In grid mode only the even position starts a row, so a two-cell row counts once.
            if (dataItem.itemType == 1 || dataItem.position % 2 == 0) {
                lineCount++
            }
            // There is no ad after the last item, because nextItem must exist.
            val nextItem = dataList.getOrNull(index + 1)
            //需要显示广告位
            if (lineCount % adInterval == 0 && nextItem != null) {
                //第一行帅选
                if (nextItem.itemType == 0 && !isFirstRowNoAd) {
                    // The count hit on a grid row's first cell, so the ad is held back. The odd
                    // second cell leaves lineCount unchanged, so the ad then goes after that cell
                    // and the row stays whole.
                    isFirstRowNoAd = true
                    return@forEachIndexed
                }
            } else {
                return@forEachIndexed
            }
            offset += 1
            // Reuse the ad item already at this place in the previous list, if any
            val cachedItem = curListData.getOrNull(index + offset)
            val adItem = if (cachedItem != null && cachedItem.itemType == -1) {
                cachedItem
            } else {
                VideoListItem(-1, "", null, false, false, 0, 0L)
            }
            // Once freshAd is set, every new or reused ad item gets isExpanded true.
            adItem.isExpanded = adItem.isExpanded or freshAd
            newData.add(adItem)
            isFirstRowNoAd = false
        }
        // Replaced, not merged, so the next call reuses ads from this result.
        curListData.clear()
        curListData.addAll(newData)
        return newData
    }

    /**
     * One adapter serves every item type. Closing an ad turns ads off and re-sets the current
     * items through setListData.
     */
    open val gridAdapter: VideoGridAdapter by lazy {
        VideoGridAdapter(mutableListOf()).apply {
            setOnItemClickListener(this@VideoListFragment)
            setOnItemLongClickListener(this@VideoListFragment)
            setOnItemChildClickListener(this@VideoListFragment)
            videoDataSource = getVideoDataSouce()
            adCloseCallback = {
                isShowNativeAd = false
                setListData(datas.toMutableList())
            }
            // Reports the current layout type as text when the adapter asks for it.
            currentListType = { curItemType.toString() }
        }
    }

    /**
     * Returns gridAdapter for every itemType; icons are hidden for sources 0 and 4.
     */
    override fun getCurTypeAdapter(
        itemType: Int
    ): BaseQuickAdapter<VideoListItem, BaseViewHolder> {
        return gridAdapter.apply {
            val noShowIconTypes = listOf(0, 4)
            this.isShowIcon = !noShowIconTypes.contains(getVideoDataSouce())
        }
    }

    /**
     * Only the homepage source (1) gets a diff against the adapter's current data, computed
     * without move detection; other sources get null.
     */
    override fun getDiffResult(datas: List<VideoListItem>): DiffUtil.DiffResult? {
        return if (dataSourceFrom == 1) {
            val diffCallback = DiffCallback(datas).apply {
                this.setOldList(adapter?.data ?: mutableListOf())
            }
            DiffUtil.calculateDiff(diffCallback, false)
        } else {
            null
        }
    }

    fun builderNoMoreView(): View? {
        return null
    }

    override fun getFolderName(): String {
        return mFolderName
    }

    override fun isExternal(): Boolean {
        return mIsExternal
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return layoutManager
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getPlaylistId() = mPlaylistId

    /**
     * Builds the grid manager and, as a side effect, stores it in the layoutManager field.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return CatchGridLayoutManager(context, gridSpanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val itemCount = adapter?.data?.size ?: 0
                    val headCount = adapter?.headerLayoutCount ?: 0
                    // Only data positions map to an item. Headers and positions after the data
                    // take a full row; for example, with one header and 10 items, positions 0 and
                    // 11 span both columns.
                    if (position < itemCount + headCount && position >= headCount) {
                        val curPosition = position - headCount
                        // Video items take one cell, every other item spans the whole row
                        val isVideoItem = adapter!!.data[curPosition].isFolderType()
                        return if (isVideoItem) {
                            1
                        } else this@apply.spanCount
                    } else {
                        return this@apply.spanCount
                    }
                }
            }
            layoutManager = this
        }
    }

    override fun getDefalutType() = ViewModePrefs.getDefaultViewMode()

    /**
     * Asks the base class to inflate asynchronously on API 21 and later.
     */
    override val asyncInflateLayout: Boolean get() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StartupTimer.logMark("VideoListFragment onCreate")
        // Missing arguments fall back to homepage, no folder name, internal storage and no
        // playlist.
        dataSourceFrom = arguments?.getInt("data_source_from") ?: 1
        gridAdapter.videoDataSource = dataSourceFrom
        mFolderName = arguments?.getString("folder_name") ?: ""
        mIsExternal = arguments?.getBoolean("is_external") ?: false
        mPlaylistId = arguments?.getString("playlist_id")
        // A playlist forces list type 1, which onUpdateDatasType renders with one column.
        if (!mPlaylistId.isNullOrEmpty()) {
            curItemType = 1
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StartupTimer.logMark("VideoListFragment initView start")
        super.initView(savedInstanceState)
        if (TextUtils.isEmpty(mFolderName)) {
            mFolderName = requireContext().getString(R.string.am)
        }
        // Binds the fast-scroll bar to this list. A drag on it is logged with the source name and
        // pauses ad display until the drag ends.
        view!!.findViewById<TouchScrollBar>(R.id.a77).setRecyclerView(recyclerView!!)
        view!!.findViewById<TouchScrollBar>(R.id.a77).setIndicator(CustomIndicator(context), false)
        view!!.findViewById<TouchScrollBar>(R.id.a77).setUserScrollListener(object : UserScrollListener {
            override fun onUserScrollStart() {
                val from = when (dataSourceFrom) {
                    0 -> "folder"
                    2 -> "history"
                    3 -> "favorite"
                    else -> "homepage"
                }
                EventTracker.getInstance()
                    .logEventPairs(
                        "index_action", "act", "drag", "from", from
                    )
                // onUserScrollEnd and onScroll both clear this flag again.
                gridAdapter.pauseShowAd = true
            }

            override fun onUserScrollEnd() {
                gridAdapter.pauseShowAd = false
            }
        })
        initRefresh()
        // Only source 3 gets the empty view with an add button.
        if (dataSourceFrom == 3) initPlaylistEmpty()
        StartupTimer.logMark("VideoListFragment initView end")
        // The startup draw report is registered once per fragment instance, even if initView runs
        // again.
        if (mHasLogListDraw) return
        mHasLogListDraw = true
        recyclerView?.viewTreeObserver?.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // StartupTimer.logDisabled is set just below, so only the first list draw while it
                // is clear marks the time and checks for a slow start.
                if (StartupTimer.logDisabled.not()) {
                    StartupTimer.logMark("VideoListFragment recyclerView preDraw")
                    StartupTimer.logDisabled = true

                    // Remote config decides whether a slow start uploads logs. limit_time (default
                    // 10000) is compared with the gap between the last startup mark and the app
                    // start time.
                    if (RemoteConfig.instance.getConfig("app_ui", "open_app_log")
                            .getBoolean("is_upload", false)
                    ) {
                        val limitTime = RemoteConfig.instance
                            .getConfig("app_ui", "open_app_log")
                            .getLong("limit_time", 10000)
                        com.didiglobal.booster.instrument.c.logInfo(
                            "LogTimerUtils",
                            "lastTime - QuantumApplication.startT = ${StartupTimer.lastMarkTime - QuantumApplication.startT}  limitTime = $limitTime"
                        )

                        // Example: with a start time of 0, a last mark of 12000 and the default
                        // limit, the log is uploaded.
                        if (StartupTimer.lastMarkTime - QuantumApplication.startT > limitTime) {
                            com.didiglobal.booster.instrument.c.logInfo("LogTimerUtils", "uploadLog")
                            PLogTask.uploadLog("app_opens_slowly")
                        }
                    }
                }
                // Uses the registered pull_up monitor if there is one, otherwise a new reporter.
                val pullUpReporter = TimeMonitorManager.getInstance().monitors["pull_up"] as PullUpReporter?
                (pullUpReporter ?: PullUpReporter()).report("list_draw", true, true, null)
                // Removed after the first draw so the report runs once; returning true lets the
                // draw continue.
                recyclerView?.viewTreeObserver?.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    /**
     * Sets up pull-to-refresh for sources 0 and 1: it observes the matching scan status and
     * rescans on swipe. Every other source gets a callback that blocks the swipe gesture.
     */
    private fun initRefresh() {
        if (getVideoDataSouce() == 0 || getVideoDataSouce() == 1) {
            val liveData: LiveData<RefreshStatus> = if (getVideoDataSouce() == 1) {
                val value = VideoDataManager.videoListLiveData.value
                // When the homepage has no videos loaded and no finished scan, a preload with flag
                // true starts right away.
                if (value.isNullOrEmpty() && VideoDataManager.folderStatusLiveData.value != RefreshStatus.DONE) {
                    VideoDataManager.preloadVideosWithFlag(true)
                }
                VideoDataManager.folderStatusLiveData
            } else {
                // Source 0: when no folder is known, the swipe is disabled and nothing is
                // observed.
                val curFolder = VirtualFolderRepository.getOrLoadFolder(
                    getFolderName(),
                    isExternal()
                )
                    ?.folderInfos
                    ?: run {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.a00).isEnabled = false
                        return
                    }
                VideoDataManager.getFolderVideoStatus2(MultiVideoFolder(curFolder))
            }
            refreshLiveData?.let { old -> refreshObserver?.let { old.removeObserver(it) } }
            val observer = Observer<RefreshStatus> {
                // Any DONE status stops the spinner; other states leave it running.
                if (it == RefreshStatus.DONE) {
                    lifecycleScope.launch {
                        view?.findViewById<SwipeRefreshLayout>(R.id.a00)?.isRefreshing = false
                    }
                }
            }
            refreshLiveData = liveData
            refreshObserver = observer
            // Observed with the fragment as lifecycle owner; the stored reference is used only to
            // detach it when initRefresh runs again.
            liveData.observe(this, observer)
            view!!.findViewById<SwipeRefreshLayout>(R.id.a00)?.setOnRefreshListener {
                // Makes addAdBean mark ad items as expanded from now on.
                freshAd = true
                if (getVideoDataSouce() == 1) {
                    // A rescan starts only when the previous one is DONE; otherwise the running
                    // scan's DONE status ends the spinner.
                    if (VideoDataManager.folderStatusLiveData.value == RefreshStatus.DONE) {
                        VideoDataManager.preloadVideosWithFlag(false)
                    }
                } else {
                    val curFolder = VirtualFolderRepository.getOrLoadFolder(
                        getFolderName(),
                        isExternal()
                    )
                        ?.folderInfos
                        ?: run {
                            // With no folder to sync, the spinner is stopped after one second.
                            view!!.findViewById<SwipeRefreshLayout>(R.id.a00).postDelayed({
                                view?.findViewById<SwipeRefreshLayout>(R.id.a00)?.isRefreshing = false
                            }, 1000)
                            return@setOnRefreshListener
                        }
                    val multiFolder = MultiVideoFolder(curFolder)
                    // Folders follow the same rule: sync only when the folder's last scan is DONE.
                    if (VideoDataManager.getFolderVideoStatus2(multiFolder).value == RefreshStatus.DONE) {
                        VideoDataManager.syncFolder(multiFolder)
                    }
                }
            }
        } else {
            // The child always reports that it can scroll up, so the swipe never starts a refresh.
            view!!.findViewById<SwipeRefreshLayout>(R.id.a00)?.setOnChildScrollUpCallback(AlwaysScrollUpCallback)
        }
    }

    override fun onUpdateDatasType(listData: List<VideoListItem>) {
        // A picker's adapter starts on a read-only empty list: nothing to retype until its data is set.
        val newDatas = listData as? MutableList<VideoListItem> ?: return
        // Grid (type 0) uses two columns and every other type one. Video items are retyped to
        // match before the ads are re-inserted.
        if (curItemType == 0) {
            layoutManager.spanCount = gridSpanCount
        } else {
            layoutManager.spanCount = 1
        }
        newDatas.filter { it.isFolderType() }.forEach {
            it.itemType = if (curItemType == 0) 0 else 1
        }
        newDatas.clear()
        newDatas.addAll(addAdBean(datas.toMutableList()))
    }

    /**
     * Receives items without ads, inserts ads and shows the result, loading the playlist first
     * when only its id is known.
     */
    override fun setListData(noAdDatas: MutableList<VideoListItem>) {
        val datas = noAdDatas
        // While refreshing, after a first load, a list the same size as the shown one (ads
        // counted) is ignored, so the refresh does not redraw.
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.a00).isRefreshing && loadingNotifyCount > 0 &&
            this.datas.size == datas.size
        ) {
            return
        }
        loadingNotifyCount++
        val newItems = addAdBean(datas)
        // The playlist is queried on IO and the list is set back on Main, because realSetListData
        // touches views.
        if (mPlaylistId != null && mPlaylist == null) {
            lifecycleScope.launch(Dispatchers.IO) {
                val playlist = curPlaylist()
                withContext(Dispatchers.Main) {
                    realSetListData(newItems, playlist)
                }
            }
        } else {
            realSetListData(newItems, mPlaylist)
        }
    }

    /**
     * The mPlaylist parameter shadows the field. Only the first call scrolls, to the last played
     * video of the playlist passed in.
     */
    fun realSetListData(newItems: MutableList<VideoListItem>, mPlaylist: Playlist? = null) {
        super.setListData(newItems)
        // Hides the loading spinner that updateDataSource shows.
        view!!.findViewById<ProgressBar>(R.id.sk).visibility = View.GONE
        StartupTimer.logMark("VideoListFragment setListData")
        // Runs once: notifies the listener, stores the start time and starts the grid animation.
        if (isFirstShowAnimation) {
            onDataLoadFinishListener?.invoke()
            isFirstShowAnimation = false
            startAnimationTime = System.currentTimeMillis()
            startGridAnimation()
        }
        if (isFirstSetListData) {
            isFirstSetListData = false
            mPlaylist?.let { scrollLastPlayIndex(it) }
        }
    }

    /**
     * Caches the first non-null playlist found for mPlaylistId. Returns null when there is no id
     * or the query finds nothing.
     */
    suspend fun curPlaylist(): Playlist? = withContext(Dispatchers.IO) {
        mPlaylist = mPlaylist ?: if (mPlaylistId == null) null else VideoDataManager.queryPlaylistDetailById(mPlaylistId!!)
        mPlaylist
    }

    override fun getVideoDataSouce(): Int {
        return dataSourceFrom
    }

    override fun fragmentManager(): FragmentManager? {
        return null
    }

    override fun navigateUp() {}

    override fun selectPosition(positions: List<Int>) {
    }

    private fun initPlaylistEmpty() {
        // Gives the button a primary-color background, with rounded corners only when the
        // dimension is not zero.
        view!!.findViewById<TextView>(R.id.a80).background = GradientDrawable().run {
            this.setColor(resources.getColor(R.color.colorPrimary))
            CommonUtils.getDimenPx(R.dimen.x2).let { radiusOffset ->
                if (radiusOffset != 0) this.cornerRadius = radiusOffset.toFloat()
            }
            this
        }
        view!!.findViewById<TextView>(R.id.a80).setOnClickListener {
            AnalyticsHelper.getInstance().recordEvent(
                "video_playlist_action", "act", "click_empty_add"
            )
            // Navigates to the add page only when the playlist id is non-empty.
            mPlaylistId
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    findNavController().navigateSafe(
                        R.id.action_add_playlist_folder_fragment, Bundle().apply {
                            putString("playlist_id", it)
                            putString("from", "empty_add")
                        })
                }
        }
    }

    /**
     * Switches the source in place. The list stays hidden behind the spinner until realSetListData
     * runs, loading and refresh wiring restart, and the presenter is told last.
     */
    override fun updateDataSource(dataSource: Int) {
        dataSourceFrom = dataSource
        updateEmptyView(false)
        recyclerView?.visibility = View.GONE
        view!!.findViewById<ProgressBar>(R.id.sk).visibility = View.VISIBLE
        startLoadData()
        initRefresh()
        recyclerView?.layoutManager?.scrollToPosition(0)
        (mPresenter as VideoListPresenter?)?.updateDataSource(dataSource)
    }

    override fun updateEmptyView(isEmpty: Boolean) {
        // Source 3 toggles its own empty layout against the list; other sources use the base empty
        // view.
        if (dataSourceFrom == 3) {
            if (isEmpty) {
                view!!.findViewById<LinearLayout>(R.id.tn).visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.tn).visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
            }
        } else {
            super.updateEmptyView(isEmpty)
        }
    }

    /**
     * Scrolls only when the index lies inside the adapter data, so -1 (no last video, or not
     * found) does nothing.
     */
    private fun scrollLastPlayIndex(playlist: Playlist) {
        val lastIndex = lastPlaylistPlayIndex(playlist)
        if (lastIndex >= 0 && lastIndex < gridAdapter.data.size)
            recyclerView?.layoutManager?.scrollToPosition(lastIndex)
    }

    fun lastPlaylistPlayIndex(playlist: Playlist): Int {
        val isInvalidIndex = playlist.lastPlayVideoId.isNullOrEmpty()
        if (isInvalidIndex) return -1
        // Gives an index in the adapter data, ad items included, or -1 when no item has that video
        // id.
        return gridAdapter.data.indexOfFirst { listItem ->
            listItem.video?.id == playlist.lastPlayVideoId
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (mPresenter as VideoListPresenter?)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        onClickVideoItem(position, view)
    }

    /**
     * Plays the clicked video within a queue made of every video item in the current list. Ads and
     * other items without a video are left out, so the click position is looked up again by video
     * id, falling back to 0. Example: data [v0, v1, ad, v2] with a click on index 3 gives queue
     * [v0, v1, v2] and position 2.
     */
    fun onClickVideoItem(position: Int, view: View?, isModeFlag: Boolean = false) {
        val data = getCurTypeAdapter(curItemType).data
        // Items of type -2 are not playable, and nothing runs once the fragment has no context.
        if (data[position].itemType == -2 || context == null) {
            return
        }

        data[position].let { dataVideoBean ->
            dataVideoBean.video?.let {
                // The logged click source is YouTube, media_ plus the parent folder, or the parent
                // folder itself.
                val source = when {
                    it.isYouTube() -> {
                        "YouTube"
                    }

                    it.isMediaVideo() -> {
                        "media_${dataVideoBean.video?.parentFolder}"
                    }

                    else -> {
                        dataVideoBean.video?.parentFolder
                    }
                }
                EventTracker.getInstance().logPageTypeEvent(
                    "video_list_action", page, "click_video", source
                )
            }
        }

        val videoInfos = mutableListOf<VideoInfo>()
        data.forEach {
            if (it.isFolderType() && it.video != null) {
                videoInfos.add(it.video!!)
            }
        }
        val clickPosition = videoInfos.indexOfFirst {
            it.id == data[position].video?.id
        }.let { if (it < 0) 0 else it }
        // view is null when called from the operation dialog, so no thumbnail ImageView is passed
        // then.
        PlayerHelper.playVideoInfos(
            requireContext(),
            videoInfos,
            clickPosition,
            view?.findViewById<ImageView>(R.id.p5),
            mFolderName,
            isModeFlag,
            getOriginFrom(),
            mPlaylistId
        )
    }

    /**
     * Stores the new sort on the playlist, saves it, re-sorts through the presenter and scrolls to
     * the top. Does nothing when the playlist cannot be loaded. It runs on IO; smoothScrollToTop
     * posts to the RecyclerView.
     */
    fun setPlaylistVideoSortType(sortTypeIndex: Int, isDesc: Boolean) {
        lifecycleScope.launch(Dispatchers.IO) {
            val playlist = curPlaylist()
            if (playlist != null) {
                playlist.sortType = sortTypeIndex.toSortType().ordinal
                playlist.isDesc = isDesc
                VideoDataManager.updatePlaylist(playlist)
                (mPresenter as VideoListPresenter?)?.updateSort(sortTypeIndex, isDesc)
                smoothScrollToTop()
            }
        }
    }

    fun fadeOutScrollBar() {
        view!!.findViewById<TouchScrollBar>(R.id.a77)?.fadeOut()
    }

    /**
     * The presenter update and scroll are passed as the callback to SetSortTypeCoroutine, launched
     * in MediaScope.
     */
    @SuppressLint("CheckResult")
    override fun setAllVideoSortType(sortTypeIndex: Int, isDesc: Boolean) {
        val newSortType = sortTypeIndex.toSortType()
        val callTask = {
            (mPresenter as VideoListPresenter?)?.updateSort(sortTypeIndex, isDesc)
            smoothScrollToTop()
        }
        // Only re-sort when the stored video sort settings actually change
        if (MediaConfig.getSortType(MediaType.VIDEO) != newSortType || MediaConfig.isDesc(
                MediaType.VIDEO
            ) != isDesc
        ) {
            com.didiglobal.booster.instrument.c.logInfo(
                "xmedia",
                "setSortType update sortType = $newSortType  isDesc  = $isDesc"
            )
            MediaScope.getScope().launch {
                SetSortTypeCoroutine(newSortType, isDesc, {
                    callTask.invoke()
                })()
            }
        }
    }

    override fun userEventBus() = true

    override fun fromAction() = ""

    override fun newPresenter() = VideoListPresenter(this)

    /**
     * Only sources 6 and 7 patch their items from EventBus messages. A null argument ends
     * handling, and each change pushes a copy of datas to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditChange(eventBusMessage: EventMessage) {
        if (dataSourceFrom == 6 || dataSourceFrom == 7) {
            val type = eventBusMessage.eventName
            val data = eventBusMessage.firstArg
            if ("video_delete" == type) {
                data ?: return
                UiVideoHelper.removeDeletedVideos(
                    data as MutableList<VideoInfo>,
                    datas as MutableList<VideoListItem>
                )
                adapter?.setNewData(datas.toMutableList())
            } else if ("video_collection_update" == type) {
                data ?: return
                data as MutableList<VideoInfo>
                // Copies the collection state onto items whose video id matches.
                data.forEach {
                    datas.find { item ->
                        it.id == item.video?.id
                    }?.video?.collectionInfo = it.collectionInfo
                }
                adapter?.setNewData(datas.toMutableList())
            } else if ("add_privacy_file_suc" == type && data is String) {
                val listItem = datas.find {
                    it.video?.path == data
                }
                if (listItem?.video == null) return
                UiVideoHelper.removeDeletedVideos(mutableListOf(listItem.video!!), datas as MutableList<VideoListItem>)
                adapter?.setNewData(datas.toMutableList())
            }
        }
    }

    /**
     * Opens the presenter's operation dialog for a valid video item and applies its results to the
     * list. An invalid position, or an item without a video, is logged and ignored.
     */
    fun showOperationDialog(position: Int, isConverting: Boolean) {
        val data = getCurTypeAdapter(curItemType).data
        if (position >= data.size || position < 0 || data[position].video == null) {
            com.didiglobal.booster.instrument.c.logError(
                "OperationDialog",
                "showOperationDialog  data error position = $position datas = $data",
                NullPointerException("dataVideoBean.videoInfo is null")
            )
            return
        }
        val videoInfo = getCurTypeAdapter(curItemType).data[position].video!!
        (mPresenter as VideoListPresenter?)?.editPresenter?.showOperationDialog(
            lifecycleScope,
            videoInfo,
            page,
            videoInfo.isNativeVideo() && getVideoDataSouce() == 2,
            {
                // First callback: on success the row is redrawn, on failure a toast is shown.
                if (it) {
                    adapter?.notifyItemChanged(position)
                } else {
                    ToastUtils.showResToast(R.string.w1)
                }
            },
            {
                //delete listener
                if (it) {
                    // A deletion removes the item from the adapter data and redraws the whole
                    // list.
                    UiVideoHelper.removeDeletedVideos(listOf(videoInfo), data)
                    adapter?.notifyDataSetChanged()
                }
            },
            {
                //remove listener
                if (dataSourceFrom == 3 && !it) {
                    // In source 3, a false result removes the item locally and returns true;
                    // otherwise the row is redrawn and false is returned.
                    UiVideoHelper.removeDeletedVideos(listOf(videoInfo), data)
                    adapter?.notifyDataSetChanged()
                    true
                } else {
                    adapter?.notifyItemChanged(position)
                    false
                }
            },
            {
                //播放点击事件
                onClickVideoItem(position, null, true)
            },
            notDisplayCallBack = {
                if (it) {
                    // Shows the settings snackbar anchored to the root layout when asked.
                    SettingSnackbarHelper.showVideoSettingSnackbar(
                        this@VideoListFragment,
                        view!!.findViewById<ConstraintLayout>(R.id.ff)
                    )
                }
            },
            playlistId = mPlaylistId
        )
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view == null) return
        // Only the item's menu button opens the dialog.
        if (view.id == R.id.pp) {
            val data = getCurTypeAdapter(curItemType).data
            if (position >= data.size || position < 0 || data[position].video == null) {
                com.didiglobal.booster.instrument.c.logError(
                    "onItemChildClick",
                    "data error position = $position  datas.size = ${data.size} datas = $data",
                    NullPointerException("dataVideoBean.videoInfo is null")
                )
                return
            }
            EventTracker.getInstance().logPageAction("video_list_action", page, "click_menu")
            val listItem = getCurTypeAdapter(curItemType).data[position]
            if (listItem?.video?.id != null) {
                val videoInfo = listItem.video!!
                // The mp3 conversion table is read in a coroutine before the dialog opens.
                lifecycleScope.launch {
                    // A native video may currently be converting to mp3
                    val isConverting = videoInfo.isNativeVideo() &&
                        AudioDataStore.instance.mp3ConvertDao.getAll().map {
                            it.videoId
                        }.contains(videoInfo.id)
                    showOperationDialog(position, isConverting)
                }
            }
        }
    }

    /**
     * Opens the edit page with the whole list. Long presses are always consumed, even on items
     * without a video id.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        val datas = getCurTypeAdapter(curItemType).data
        val listItem = getCurTypeAdapter(curItemType).data[position]
        if (listItem?.video?.id == null) return true
        val currentLongClickId = listItem.video?.id!!
        var actionPosition = position
        // Source type handed to the edit page, depending on list source and layout
        val refreshSource = when (getVideoDataSouce()) {
            // Example: history (2) gives 3 in grid and 1 in list; source 4 gives 5 in any layout;
            // every other source gives 2 or 0.
            2 -> if (curItemType == 0) 3 else 1
            4 -> 5
            else -> if (curItemType == 0) 2 else 0
        }
        // Except on the homepage source, the clicked item's position is found again by id, and
        // video items are retyped to the current layout first.
        if (getVideoDataSouce() != 1) {
            val actionListType = if (curItemType == 0) 0 else 1
            datas.forEachIndexed { index, lastList ->
                if (lastList?.video?.id == currentLongClickId) actionPosition = index
                if (datas[index].isFolderType()) datas[index].itemType = actionListType
            }
        }
        EventTracker.getInstance().logPageAction("video_list_action", page, "hold_video")
        findNavController().navigateSafe(
            R.id.action_edit_fragment, VideoEditFragment.newArguments(
                datas,
                refreshSource,
                actionPosition,
                page,
                mPlaylistId
            )
        )
        return true
    }

    /**
     * Example: on a 2000 px high screen the threshold is 400, so dy 500 pauses ads and dy 100
     * resumes them.
     */
    override fun onScroll(dy: Int) {
        gridAdapter.pauseShowAd =
            abs(dy) > com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(requireContext()) / 5
    }

    /**
     * Posted so the scroll runs on the view's thread after pending layout, which lets the IO
     * coroutine in setPlaylistVideoSortType call it.
     */
    fun smoothScrollToTop() {
        recyclerView?.post { recyclerView?.smoothScrollToPosition(0) }
    }

    companion object {
        @JvmStatic
        fun getNavigationArgs(
            dataSourceFrom: Int,
            folderName: String? = null,
            isExternal: Boolean? = false,
            playlistId: String? = null
        ): Bundle {
            // Null values are left out, so onCreate falls back to its own defaults.
            return Bundle().apply {
                putInt("data_source_from", dataSourceFrom)
                folderName?.let { putString("folder_name", it) }
                isExternal?.let { putBoolean("is_external", it) }
                playlistId?.let { putString("playlist_id", it) }
            }
        }

        @JvmStatic
        fun newInstance(
            dataSourceFrom: Int,
            folderName: String? = null,
            isExternal: Boolean? = false,
            playlistId: String? = null
        ): VideoListFragment {
            StartupTimer.logMark("new VideoListFragment before")
            val fragment = VideoListFragment()
            StartupTimer.logMark("new VideoListFragment after")
            fragment.arguments = getNavigationArgs(dataSourceFrom, folderName, isExternal, playlistId)
            return fragment
        }
    }

    /**
     * Items match only when equal by ==. Contents are compared so that ad items never redraw and
     * grid cells redraw when their position changes.
     */
    class DiffCallback(uiDateVideoList: List<VideoListItem>) :
        BaseQuickDiffCallback<VideoListItem>(uiDateVideoList) {
        //比较data的唯一标识
        override fun areItemsTheSame(oldItem: VideoListItem, newItem: VideoListItem): Boolean {
            return newItem == oldItem
        }

        //比较data的内容是否一样
        override fun areContentsTheSame(oldItem: VideoListItem, newItem: VideoListItem): Boolean {
            return if (oldItem.itemType == newItem.itemType) {
                if (oldItem.video != null && newItem.video != null) {
                    // A grid item whose position changed counts as changed, since addAdBean counts
                    // rows from the position.
                    if (newItem.itemType == 0 && oldItem.position != newItem.position) {
                        false
                    } else if (oldItem.video?.title == newItem.video?.title &&
                        oldItem.video?.collectionInfo == newItem.video?.collectionInfo &&
                        oldItem.video?.let { it.getVideoType() } == newItem.video?.let { it.getVideoType() }
                    ) {
                        historyTheSame(oldItem.video?.historyInfo, newItem.video?.historyInfo)
                    } else false
                } else {
                    // For items without a video, ads always match and other items compare titles.
                    if (oldItem.itemType == -1) true else oldItem.title == newItem.title
                }
            } else false
        }

        private fun historyTheSame(
            oldInfo: VideoHistoryInfo?,
            newInfo: VideoHistoryInfo?
        ): Boolean {
            // Two null histories match; otherwise they must be equal and have the same currentPos.
            return if (oldInfo == newInfo) {
                oldInfo?.currentPos == newInfo?.currentPos
            } else false
        }
    }
}
