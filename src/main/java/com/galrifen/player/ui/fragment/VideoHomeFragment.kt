/*
 * Builds the video home screen: a nested-scrolling header (promo banner, recent-history strip,
 * bookmarked-sites grid) above a three-page pager of videos, folders and playlists, plus a cast
 * icon in the toolbar. initView sets these parts up in a fixed order: cast controller, pager and
 * tabs, scroll callbacks, banner, sites, then any cached history, and HomeVideoPresenter later
 * delivers fresh history through setHistoryDatas. historyList, curIndex and mVideoHomeViewModel
 * are state shared by the scroll, click and event handlers. refreshNestedHeadViewVisibility
 * recomputes whether the header shows whenever history, banner or bookmark visibility changes.
 * Most view lookups go through view!!, so these methods expect the fragment's view to exist, and
 * onDestroyView detaches the cast and scan listeners that setup registered.
 */
package com.galrifen.player.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.vm.VMFactory
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.pl.ui.utils.isMediaVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.AppConstants
import com.galrifen.player.base.BaseMvpFragment
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.helper.SettingSnackbarHelper
import com.galrifen.player.helper.SplashConfig
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.listener.VideoActionListener
import com.galrifen.player.mvp.contract.HistoryView
import com.galrifen.player.mvp.presenter.HomeVideoPresenter
import com.galrifen.player.repository.ScanRealFolderObserver
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.dialog.FileDeleteDialog
import com.galrifen.player.ui.dialog.GreyNormalTipDialog
import com.galrifen.player.ui.dialog.NotShowHistoryDialog
import com.galrifen.player.ui.dialog.SortDialog
import com.galrifen.player.ui.viewmodel.VideoHomeViewModel
import com.galrifen.player.ui.views.HistoryLayout
import com.galrifen.player.ui.views.HomeToolBar
import com.galrifen.player.ui.widget.HomeNestedScrollerView
import com.galrifen.player.ui.widget.PagerTabClickListener
import com.galrifen.player.ui.widget.RtlViewPager
import com.galrifen.player.ui.widget.SlideTabLayout
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.StartupTimer
import com.galrifen.player.utils.ext.getFragment
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.tv.listener.CastConnectListener
import com.galrifen.tv.listener.CastController
import com.galrifen.tv.listener.CastDeviceChangeListener
import com.galrifen.tv.model.CastDeviceModel
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoHomeFragment : BaseMvpFragment<HomeVideoPresenter>(), HistoryView {
    val PTAG = "VideoHomeFragment"

    companion object {
        @JvmStatic
        fun newInstance(): VideoHomeFragment {
            // An empty Bundle is attached so arguments is non-null from the moment the instance is
            // created.
            return VideoHomeFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Set to true by showSitesGuideIfNeed at the moment it launches the site guide.
     */
    var isShowingSiteGuide: Boolean = false
    /**
     * Read by onSkinChanged: while this is false, a skin change repaints the banner's placeholder
     * drawable.
     */
    var isBannerLoadFinish = false
    var lastAnimationTime = 0L
    var isFirstScroll = true
    /**
     * Created in initSites; requestSitesData and the bookmark item binders dereference it with !!,
     * so they must not run before initSites.
     */
    var mVideoHomeViewModel: VideoHomeViewModel? = null

    /**
     * Filled by initViewpager, either with the fragment the FragmentManager already holds for page
     * 0 or with a new one.
     */
    var mVideoListFragment: VideoListFragment? = null
    private var mFolderListFragment: FolderListFragment? = null
    var mVideoPlaylistFragment: VideoPlaylistFragment? = null
    /**
     * Kept across view recreation; initViewpager clears it and re-adds the three pages each time
     * rather than building a new adapter.
     */
    var mViewPagerAdapter: ViewPagerFragmentAdapter? = null
    /**
     * Registered with observeForever in initView, which has no lifecycle owner, so onDestroyView
     * must remove it explicitly.
     */
    private val scanRealFolderObserver = ScanRealFolderObserver()

    override fun getLayoutId() = R.layout.fd

    override fun newPresenter(): HomeVideoPresenter {
        return HomeVideoPresenter(this)
    }

    /**
     * Layout inflation is requested asynchronously only on API 21 and above; older devices inflate
     * synchronously.
     */
    override val asyncInflateLayout: Boolean get() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    override fun userEventBus(): Boolean {
        return true
    }

    /**
     * Uses view!!, so calling this before the view exists or after it is destroyed throws.
     */
    fun getViewPager(): ViewPager {
        return view!!.findViewById<RtlViewPager>(R.id.ae6)
    }

    /**
     * Ensures the history_bar page_view event is recorded only the first time non-empty history is
     * shown by this instance.
     */
    private var isFirstShowHistory = true
    /**
     * Becomes true after the first onStop; nothing in this class sets it back to false.
     */
    private var comeback = false

    /**
     * Assigned in onCreate before initView touches it; reading it earlier would throw because it
     * is lateinit. It may start as a no-op controller and be replaced once the cast plugin
     * arrives.
     */
    lateinit var castDeviceController: CastController
    /**
     * Maps connection state onto the cast icon's selected flag: a connected device shows it
     * selected, a disconnect clears it.
     */
    private val onCastConnectListener = object : CastConnectListener {
        override fun onConnected(castDevice: CastDeviceModel) {
            setCastMoreDrawable(false)
        }

        override fun onDisconnected(castDevice: CastDeviceModel) {
            setCastMoreDrawable(true)
        }
    }
    /**
     * Re-reads the device list on every change and shows the cast icon only when at least one
     * device is known, logging an impression each time it is shown.
     */
    private val onCastDeviceChangeListener = object : CastDeviceChangeListener {
        override fun onDeviceChanged() {
            val routeInfoList = castDeviceController.getCastDeviceList()
            val ivCast = view!!.findViewById<SkinColorPrimaryImageView>(R.id.ox)
            if (routeInfoList.isNotEmpty()) {
                ivCast.visibility = View.VISIBLE
                EventTracker.getInstance().logEventPairs("cast_action", "from", "homepage", "imp", "cast_icon_show")
            } else {
                ivCast.visibility = View.GONE
            }
            // Debug trace of the resulting visibility and the list size, for example
            // "ivCast.isVisible = false routeInfoList.size = 0" when no device is found.
            com.didiglobal.booster.instrument.c.logDebug(
                "CAST_PLUGIN",
                "ivCast.isVisible = ${ivCast.visibility == View.VISIBLE}  routeInfoList.size = ${routeInfoList.size}  routeInfoList = $routeInfoList"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StartupTimer.logMark("VideoHomeFragment onCreate")
        // The controller must exist before initView, which checks its type and calls
        // setCastMoreDrawable and initCastDeviceController.
        castDeviceController = CastPluginLoader.getCastDeviceController(requireContext())
    }

    override fun initView(savedInstanceState: Bundle?) {
        StartupTimer.logMark("VideoHomeFragment initView start")
        AnalyticsHelper.getInstance().recordEvent("page_view", "page", "video_tab")
        // Starts video loading before the pager and history are built, so data may already be
        // cached when the child fragments ask for it.
        VideoDataManager.preloadVideos()
        VideoDataManager.refreshStatusLiveData.observeForever(scanRealFolderObserver)
        // Starts the cast icon in its unselected, disconnected state; onCastConnectListener
        // updates it later.
        setCastMoreDrawable(true)
        // With the no-op controller the cast icon stays hidden; when the plugin download signal
        // fires, the real controller is fetched and initCastDeviceController starts searching and
        // may reveal the icon.
        if (castDeviceController is CastPluginLoader.NoOpCastController) {
            com.google.android.material.internal.c.get("download_cast_plugin_success").observe(this, Observer<Any> {
                castDeviceController = CastPluginLoader.getCastDeviceController(requireContext())
                initCastDeviceController()
            })
            view!!.findViewById<SkinColorPrimaryImageView>(R.id.ox).visibility = View.GONE
        } else {
            initCastDeviceController()
        }
        // The source label follows curIndex: page 0 reports "homepage", and pages 1 and 2 both
        // report "folder".
        view!!.findViewById<SkinColorPrimaryImageView>(R.id.ox).setOnClickListener {
            CastPlayHelper.instance.showCastDeviceList(
                requireContext(),
                from = if (curIndex == 0) "homepage" else "folder"
            )
        }
        // Must run before the next line, because initViewpager is what assigns mVideoListFragment.
        initViewpager()
        mVideoListFragment?.onDataLoadFinishListener = HeadViewCallback(0, this)

        val homeScrollView = view!!.findViewById<HomeNestedScrollerView>(R.id.mb)
        homeScrollView.onPreviewScrollerListener = HeadViewCallback(1, this)
        homeScrollView.onScrollStateChange = onScrollStateChange
        // Tells the outer scroll view whether the current page's list can still scroll in the
        // given direction, so the header only collapses or expands once the inner list reaches its
        // edge. BaseMulListMvpFragment pages answer from their own recyclerView; any other page
        // answers from the playlist fragment's list, and a missing list counts as unable to
        // scroll.
        homeScrollView.setChildCanScrollListener { direction: Int ->
            when (val fragment = mViewPagerAdapter?.getItem(curIndex)) {
                is BaseMulListMvpFragment<*, *> -> {
                    fragment.recyclerView?.canScrollVertically(direction) ?: false
                }
                else -> mVideoPlaylistFragment?.fragmentRecyclerView()?.canScrollVertically(direction)
                    ?: false
            }
        }

        // Triple the touch slop of the child scroll view
        try {
            // mTouchSlop is a private field of NestedScrollView, so it is reached by reflection;
            // if the field cannot be found or read, the exception is logged and the default slop
            // stays. For example, a slop of 8 px would become 24 px.
            val field = NestedScrollView::class.java.getDeclaredField("mTouchSlop")
            field.isAccessible = true
            val childScrollView = view!!.findViewById<NestedScrollView>(R.id.eo)
            var touchSlop = field.get(childScrollView) as Int
            touchSlop *= 3
            field.set(childScrollView, touchSlop)
        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logError(TAG, e.message, e)
        }

        view!!.findViewById<HomeToolBar>(R.id.mc).setFrom(0)
        initHomeBannerActive()
        initSites()
        // Uses whatever history is already cached before the presenter loads it; a null value
        // leaves historyList null, which makes refreshNestedHeadViewVisibility do nothing until
        // real data arrives.
        val videos = VideoDataManager.getHistoryVideoList().value
        filterAndSetCurHistory(videos)
        StartupTimer.logMark("VideoHomeFragment initView end")
    }

    /**
     * Stores one copy of the list in historyList (null stays null) and returns a second copy, or
     * an empty list for null, so the stored list and the returned list are separate objects.
     */
    private fun filterAndSetCurHistory(
        videos: List<VideoInfo>?
    ): List<VideoInfo> {
        historyList = videos?.toMutableList()
        return videos?.toMutableList() ?: emptyList()
    }

    /**
     * Starts discovery, attaches both listeners, then sets the cast icon's visibility from the
     * devices already known; it runs from initView or again after the cast plugin finishes
     * downloading.
     */
    fun initCastDeviceController() {
        castDeviceController.startSearchDevices()
        castDeviceController.addOnCastConnectListener(onCastConnectListener)
        castDeviceController.addOnCastDeviceChangeListener(onCastDeviceChangeListener)
        val routeInfoList = castDeviceController.getCastDeviceList()
        view!!.findViewById<SkinColorPrimaryImageView>(R.id.ox).visibility =
            if (routeInfoList.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The selected state stands for "connected": isDisconnected true clears it, false sets it.
     */
    fun setCastMoreDrawable(isDisconnected: Boolean) {
        view!!.findViewById<SkinColorPrimaryImageView>(R.id.ox).isSelected = !isDisconnected
    }

    /**
     * Asks the presenter to load history (the result arrives in setHistoryDatas) and wires the
     * history strip's delete, item and more actions.
     */
    fun initHistory() {
        mPresenter?.loadHistory(this)
        val historyLayout = view!!.findViewById<HistoryLayout>(R.id.m8)
        historyLayout.setOnDeleteHistory(View.OnClickListener {
            // The count defaults to 1, so the first delete shows the plain confirmation, and
            // confirming stores 2. From then on the count is at least 2, so the dialog that offers
            // to stop showing history is used instead.
            val deleteCount = AudioPreferences.getInt("sw_delete_history_count", 1)
            if (deleteCount >= 2) {
                showNotShowHistoryDialog(deleteCount)
            } else {
                showDeleteHistoryDialog(deleteCount)
            }
        })
        historyLayout.setOnUIVideoListener(object : VideoActionListener {
            @SuppressLint("CheckResult")
            override fun onVideoPlay(info: VideoInfo?) {
                com.didiglobal.booster.instrument.c.logDebug(
                    PTAG,
                    "history onVideoFileLongClick historyList = $historyList"
                )
                // Opens the edit screen over all history items, starting at the tapped one; it
                // returns silently if the presenter or its selection is unavailable.
                val list = mPresenter?.selectHistory() ?: return
                val models = mPresenter?.toDateModel(list.toMutableList()) ?: ArrayList()
                var selectIndex = 0
                // The last model whose video id matches becomes selectIndex (0 if none matches),
                // and every row whose itemType is not -2 is forced to itemType 1.
                for (i in 0 until models.size) {
                    if (models[i].video?.id == info?.id) {
                        selectIndex = i
                    }
                    if (models[i].itemType != -2) {
                        models[i].itemType = 1
                    }
                }
                findNavController().navigateSafe(
                    R.id.action_edit_fragment,
                    VideoEditFragment.newArguments(models, 1, selectIndex, "history_bar")
                )
                EventTracker.getInstance().logPageAction("video_list_action", "history_bar", "hold_video")
            }

            // Plays the whole history list starting from the tapped item, using the R.id.ni image
            // inside the tapped row.
            override fun onVideoMore(videoInfoBean: VideoInfo, view: View) {
                com.didiglobal.booster.instrument.c.logDebug(
                    PTAG,
                    "history click video  historyList = $historyList"
                )
                if (!historyList.isNullOrEmpty()) {
                    val iterator = historyList!!.iterator()
                    var index = 0
                    // Stops at the first matching id. For history [a, b, c], tapping b gives index
                    // 1; if no id matches, index ends equal to the list size.
                    while (iterator.hasNext() && iterator.next().id != videoInfoBean.id) {
                        index++
                    }
                    PlayerHelper.playVideoInfos(
                        context!!, historyList!!, index, view.findViewById<ImageView>(R.id.ni),
                        context?.getString(R.string.ku), false, "homepage"
                    )
                    // Playback has already been requested at this point; an index equal to the
                    // size only skips the analytics event below.
                    if (index >= (historyList?.size ?: 0)) {
                        return
                    }
                    val info = historyList?.get(index)
                    if (info != null) {
                        // The event's type field is "YouTube" for YouTube items, "media_" plus the
                        // parent folder for media-store videos, and the file path for anything
                        // else.
                        val type = if (info.isYouTube()) {
                            "YouTube"
                        } else if (info.isMediaVideo()) {
                            "media_${info.parentFolder}"
                        } else {
                            info.path
                        }
                        EventTracker.getInstance().logEventPairs(
                            "video_list_action", "page", "history_bar", "act", "click_video",
                            "type", type, "item_id", index.toString()
                        )
                    }
                }
            }

            // Opens the full history list with the default view mode, the history title and list
            // type 2.
            override fun onClose() {
                com.didiglobal.booster.instrument.c.logDebug(
                    PTAG,
                    "history onMoreClick historyList = $historyList"
                )
                val navController = findNavController()
                val viewMode = ViewModePrefs.getDefaultViewMode()
                val title = context?.getString(R.string.ku) ?: ""
                navController.navigateSafe(
                    R.id.action_video_list_fragment,
                    CommonVideoListFragment.buildArgs(viewMode, title, 2),
                    null, null, 0L
                )
                EventTracker.getInstance().logPageAction("video_list_action", "history_bar", "click_more")
            }
        })
    }

    private fun initViewpager() {
        StartupTimer.logMark("VideoHomeFragment initViewpager start")
        // The adapter is created once, and clear() empties it so the three pages are not appended
        // again when the view is rebuilt.
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = ViewPagerFragmentAdapter(
                childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            )
        }
        mViewPagerAdapter!!.clear()
        val pager = view!!.findViewById<RtlViewPager>(R.id.ae6)

        // "android:switcher:<pagerId>:<itemId>" is the tag FragmentPagerAdapter gives its
        // fragments, so after recreation the existing child fragment is reused instead of
        // duplicated.
        mVideoListFragment = childFragmentManager.findFragmentByTag(
            "android:switcher:" + pager.id + ":" + mViewPagerAdapter!!.getItemId(
                0
            )
        ) as VideoListFragment?
        if (mVideoListFragment == null) {
            mVideoListFragment = VideoListFragment.newInstance(1)
        }
        // These two flags are set on both reused and new instances.
        mVideoListFragment?.isFirstShowAnimation = true
        mVideoListFragment?.page = "video_tab"
        mViewPagerAdapter?.addFragment(mVideoListFragment!!, getString(R.string.a2i))

        mFolderListFragment = childFragmentManager.findFragmentByTag(
            "android:switcher:" + pager.id + ":" + mViewPagerAdapter!!.getItemId(
                1
            )
        ) as FolderListFragment?
        if (mFolderListFragment == null) {
            val bundle = Bundle()
            StartupTimer.logMark("new FolderListFragment before")
            val folderVideoFragment = FolderListFragment()
            StartupTimer.logMark("new FolderListFragment after")
            folderVideoFragment.arguments = bundle
            mFolderListFragment = folderVideoFragment
        }
        mViewPagerAdapter?.addFragment(mFolderListFragment!!, getString(R.string.jy))

        mVideoPlaylistFragment = childFragmentManager.findFragmentByTag(
            "android:switcher:" + pager.id + ":" + mViewPagerAdapter!!.getItemId(
                2
            )
        ) as VideoPlaylistFragment?
        if (mVideoPlaylistFragment == null) {
            mVideoPlaylistFragment = VideoPlaylistFragment()
        }
        mViewPagerAdapter?.addFragment(mVideoPlaylistFragment!!, getString(R.string.a3n))
        pager.adapter = mViewPagerAdapter
        // The offscreen limit equals the page count (3), so every page stays alive while the
        // others are shown; 3 is used if the adapter is missing.
        pager.offscreenPageLimit = mViewPagerAdapter?.count ?: 3

        // Builds one tab per pager page followed by the indicator view
        val slideTabLayout = view!!.findViewById<SlideTabLayout>(R.id.a59)
        val tabPager: RtlViewPager? = view!!.findViewById(R.id.ae6)
        // Removing the tab listener first keeps repeated initViewpager calls from attaching it
        // more than once.
        tabPager?.removeOnPageChangeListener(slideTabLayout.onPageOnPageChangeListener)
        val tabAdapter = tabPager?.adapter
        if (tabPager != null && tabAdapter != null) {
            // Clearing the tab row also drops any previous indicator, which is re-added last so it
            // sits after the tabs.
            slideTabLayout.removeAllViews()
            for (i in 0 until tabAdapter.count) {
                val tabView = LayoutInflater.from(slideTabLayout.context)
                    .inflate(R.layout.gv, slideTabLayout, false)
                tabView.findViewById<TextView>(R.id.a5w)!!.text = tabAdapter.getPageTitle(i)
                tabView.setOnClickListener(PagerTabClickListener(tabPager, i))
                slideTabLayout.addView(tabView)
            }
            // Page 0 is selected first, matching the pager's starting page and the default
            // curIndex of 0.
            slideTabLayout.selectTab(0)
            tabPager.addOnPageChangeListener(slideTabLayout.onPageOnPageChangeListener)
            val indicatorView = View(slideTabLayout.context)
            slideTabLayout.thumb = indicatorView
            // The indicator's size comes from the R.dimen.o3 width and R.dimen.o2 height
            // resources, and it is tinted with the skin's primary color.
            indicatorView.layoutParams = LinearLayout.LayoutParams(
                slideTabLayout.resources.getDimensionPixelOffset(R.dimen.o3),
                slideTabLayout.resources.getDimensionPixelOffset(R.dimen.o2)
            )
            slideTabLayout.thumb?.setBackgroundColor(
                SkinResources.getColor(slideTabLayout.context, R.color.colorPrimary)
            )
            slideTabLayout.addView(slideTabLayout.thumb)
        }

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // updateIcon reads the pager's current item rather than curIndex, so it does not
                // depend on curIndex being updated first.
                updateIcon()
                curIndex = position

                // The 250 ms AutoTransition animates the toolbar icon visibility changes below
                // inside the R.id.u9 row.
                val set = AutoTransition()
                set.duration = 250
                TransitionManager.beginDelayedTransition(view!!.findViewById<LinearLayout>(R.id.u9), set)

                val ivSort = view!!.findViewById<SkinColorFilterImageView>(R.id.qv)
                val ivChangeType = view!!.findViewById<SkinColorFilterImageView>(R.id.oy)
                val ivAddPlaylist = view!!.findViewById<SkinColorFilterImageView>(R.id.oh)
                // Page 0 shows sort and view-type, page 1 shows only view-type, and every other
                // position shows only add-playlist; the chosen page name is recorded as a
                // page_view.
                val page = when (position) {
                    0 -> {
                        ivSort.visibility = View.VISIBLE
                        ivChangeType.visibility = View.VISIBLE
                        ivAddPlaylist.visibility = View.GONE
                        "video_tab"
                    }
                    1 -> {
                        ivSort.visibility = View.GONE
                        ivChangeType.visibility = View.VISIBLE
                        ivAddPlaylist.visibility = View.GONE
                        "folder_tab"
                    }
                    else -> {
                        ivSort.visibility = View.GONE
                        ivChangeType.visibility = View.GONE
                        ivAddPlaylist.visibility = View.VISIBLE
                        "video_playlist_tab"
                    }
                }
                AnalyticsHelper.getInstance().recordEvent("page_view", "page", page)
            }
        })

        updateIcon()
        view!!.findViewById<SkinColorFilterImageView>(R.id.oy).setOnClickListener(StyleToggleClickListener(0, this))
        // Sort changes apply only to the all-videos list; the dialog is opened with type 0 and
        // source "homepage".
        view!!.findViewById<SkinColorFilterImageView>(R.id.qv).setOnClickListener {
            SortDialog(
                requireContext(), 0, "homepage", null,
                { sortBy: Int, reverse: Boolean ->
                    mVideoListFragment?.setAllVideoSortType(sortBy, reverse)
                }
            ).show()
        }
        view!!.findViewById<SkinColorFilterImageView>(R.id.oh).setOnClickListener(StyleToggleClickListener(1, this))
        StartupTimer.logMark("VideoHomeFragment initViewpager end")
    }

    private fun showNotDisplaySnackBar() {
        // Shows the video settings snackbar anchored in the R.id.k7 container.
        SettingSnackbarHelper.showVideoSettingSnackbar(this, view!!.findViewById<FrameLayout>(R.id.k7))
    }

    /**
     * Slides each visible history row upward by the list's height with a 300 ms anticipate motion,
     * staggering starts by 60 ms (four rows start at 0, 60, 120 and 180 ms). After 300 ms the
     * local history is emptied and the header is refreshed with animation; after 400 ms more, the
     * stored history is deleted only when deleteAll is true.
     */
    fun deleteAnimator(deleteAll: Boolean = true) {
        // The steps run on lifecycleScope, so if the fragment is destroyed during a delay, the
        // remaining steps, including the presenter delete, do not run.
        lifecycleScope.launch(Dispatchers.Main) {
            val historyLayout = view!!.findViewById<HistoryLayout>(R.id.m8)
            val set = AnimatorSet()
            var startDelay = 0L
            for (i in 0 until historyLayout.recyclerView.childCount) {
                val anim = ObjectAnimator.ofFloat(
                    historyLayout.recyclerView.getChildAt(i), View.TRANSLATION_Y,
                    0f, -historyLayout.recyclerView.height.toFloat()
                )
                anim.startDelay = startDelay
                anim.duration = 300
                anim.interpolator = AnticipateInterpolator()
                set.playTogether(anim)
                startDelay += 60
            }

            set.start()
            delay(300)
            historyList = ArrayList()
            refreshNestedHeadViewVisibility(true)
            delay(400)
            if (deleteAll) mPresenter?.deleteAllHistory()
        }
    }

    /**
     * delete current history and record delete count in sw_delete_history_count
     */
    fun deleteHistory(b: Int) {
        AudioPreferences.putInt("sw_delete_history_count", b + 1)
        EventTracker.getInstance().logPageAction("video_list_action", "history_bar", "clear_history")
        deleteAnimator()
    }

    /**
     * Receives the presenter's history and shows at most six entries; nine videos would display
     * the first six.
     */
    override fun setHistoryDatas(historyList: List<VideoInfo>) {
        if (view!!.findViewById<HistoryLayout>(R.id.m8) == null) return
        // historyList must be updated before refreshNestedHeadViewVisibility, which reads it to
        // decide the header state.
        val rstHistory = filterAndSetCurHistory(historyList)
        refreshNestedHeadViewVisibility()
        // An empty result does not hide the history strip here; the refresh call above collapses
        // it when needed.
        if (rstHistory.isNotEmpty()) {
            val historyLayout = view!!.findViewById<HistoryLayout>(R.id.m8)
            historyLayout.visibility = View.VISIBLE
            if (isFirstShowHistory) {
                AnalyticsHelper.getInstance().recordEvent("page_view", "page", "history_bar")
                isFirstShowHistory = false
            }
            historyLayout.setHistroyData(if (rstHistory.size > 6) rstHistory.subList(0, 6) else rstHistory)
        }
    }

    /**
     * null means history has not been loaded yet and header refreshes are skipped, while an empty
     * list means it loaded with nothing to show.
     */
    var historyList: List<VideoInfo>? = null
    /**
     * Index of the selected pager page, updated in onPageSelected.
     */
    var curIndex: Int = 0

    /**
     * initView copies this value into the scroll view once, so a callback assigned after initView
     * does not reach the scroll view.
     */
    var onScrollStateChange: ((isScrolling: Boolean) -> Unit)? = null

    override fun onResume() {
        StartupTimer.logMark("VideoHomeFragment onResume end")
        super.onResume()
        StartupTimer.logMark("VideoHomeFragment onResume end")
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen ends any bookmark edit mode in the view model.
        mVideoHomeViewModel?.exitEditState()
    }

    override fun onStop() {
        super.onStop()
        comeback = true
    }

    fun videoOrFolder(): String {
        // Returns "" only for page 0; the folder page and the playlist page both get the "_folder"
        // suffix.
        return if (view!!.findViewById<RtlViewPager>(R.id.ae6).currentItem == 0) "" else "_folder"
    }

    fun updateIcon() {
        // Mode 0 shows R.drawable.wi and mode 1 shows R.drawable.wj; any other mode leaves the
        // icon as it is.
        when (ViewModePrefs.getViewMode(videoOrFolder())) {
            0 -> view!!.findViewById<SkinColorFilterImageView>(R.id.oy).setImageResource(R.drawable.wi)
            1 -> view!!.findViewById<SkinColorFilterImageView>(R.id.oy).setImageResource(R.drawable.wj)
            else -> {
            }
        }
    }

    private fun initSites() {
        // Reloads the site grid whenever a site is added after video playback.
        com.google.android.material.internal.c.get("add_site_after_play_video", String::class.java)
            .observe(this, Observer<String> {
                requestSitesData()
            })
        mVideoHomeViewModel = ViewModelProvider(this, VMFactory(requireContext())).get(
            VideoHomeViewModel::class.java)
        val rvBookMark = view!!.findViewById<RecyclerView>(R.id.a1b)
        // The grid background is a top-to-bottom gradient from fully transparent to alpha 0x33,
        // white in dark mode and gray otherwise.
        val background = if (SkinManager.isDarkMode()) {
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0x00FFFFFF, 0x33FFFFFF)
            )
        } else {
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0x005D5D5D, 0x335D5D5D)
            )
        }
        background.cornerRadius = 0f
        rvBookMark.background = background
        // Bookmark data is initialised inside the coroutine before requestSitesData binds the
        // grid, so the grid is not bound before the data is ready.
        lifecycleScope.launch {
            mVideoHomeViewModel!!.initBookmarkData()
            requestSitesData()
        }
        // Turning sites on rebinds the grid, while turning them off hides it and re-checks whether
        // the header still has anything to show.
        com.google.android.material.internal.c.get("setting_show_sites_change", Boolean::class.java)
            .observe(this, Observer<Boolean> {
                if (it) {
                    requestSitesData()
                } else {
                    view!!.findViewById<RecyclerView>(R.id.a1b).visibility = View.GONE
                    refreshNestedHeadViewVisibility()
                }
            })
    }

    /**
     * Decides the header state from history, the R.id.k3 banner container and bookmarks. With no
     * history, no visible banner and no bookmarks, the header is hidden; otherwise it is shown,
     * and an empty history additionally collapses the history strip.
     */
    fun refreshNestedHeadViewVisibility(isAnimation: Boolean = false) {
        if (historyList == null) return
        val homeScrollView: HomeNestedScrollerView? = view!!.findViewById(R.id.mb)
        if (homeScrollView == null) return

        if (historyList.isNullOrEmpty() && view!!.findViewById<FrameLayout>(R.id.k3).visibility != View.VISIBLE
            && mVideoHomeViewModel?.isShowingBookmark() != true) {
            if (homeScrollView.isShowHeadView) {
                homeScrollView.hideHeadView(isAnimation)
            }
            return
        }

        if (!homeScrollView.isShowHeadView) {
            homeScrollView.showHeadView(false)
        }

        // Reached when history is empty but the banner or bookmarks still keep the header shown,
        // so only the history strip collapses.
        if (historyList.isNullOrEmpty()) {
            if (isAnimation) {
                val topValue = view!!.findViewById<HistoryLayout>(R.id.m8).height.toFloat()
                // Animates from 0 up to the history strip's height over 400 ms, and the update
                // listener also receives the R.id.eo scroll view's height at the start.
                val animator = ValueAnimator.ofFloat(0f, topValue)
                val hiddenViewMeasuredHeight = view!!.findViewById<NestedScrollView>(R.id.eo).height
                animator.addUpdateListener(HistoryAnimatorUpdateListener(animator, hiddenViewMeasuredHeight, this))
                animator.addListener(object : AnimatorListenerAdapter() {
                    // Once the animation ends, the strip is hidden, the scroll view's height goes
                    // back to WRAP_CONTENT and the two translated R.id.pi and R.id.abo views
                    // return to translationX 0, so no offset from the animation remains.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        view!!.findViewById<HistoryLayout>(R.id.m8).visibility = View.GONE
                        view!!.findViewById<NestedScrollView>(R.id.eo).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        view!!.findViewById<SkinColorFilterImageView>(R.id.pi).translationX = 0f
                        view!!.findViewById<TextView>(R.id.abo).translationX = 0f
                    }
                })
                animator.interpolator = LinearOutSlowInInterpolator()
                animator.duration = 400
                animator.start()
            } else {
                view!!.findViewById<HistoryLayout>(R.id.m8).visibility = View.GONE
            }
        }
    }

    // The banner shows while remote config enables it, its date range covers now
    // and it was not closed today
    private fun initHomeBannerActive() {
        Preconditions.check(RemoteConfig.initConfig, "please call init method first")
        val shouldShow = if (RemoteConfig.getConfig("app_ui", "home_banner_active").getBoolean("is_open", false)) {
            Preconditions.check(RemoteConfig.initConfig, "please call init method first")
            val beginTime = SplashConfig.getMillis(
                RemoteConfig.getConfig("app_ui", "home_banner_active").getString("start_date", "")
            )
            Preconditions.check(RemoteConfig.initConfig, "please call init method first")
            val endTime = SplashConfig.getMillis(
                RemoteConfig.getConfig("app_ui", "home_banner_active").getString("deadline_date", "")
            )
            val currentTime = System.currentTimeMillis()
            if (beginTime <= currentTime && endTime >= currentTime) {
                val lastClosed = AudioPreferences.getLong("is_home_banner_close_time")
                // A stored close time of 0 counts as never closed. A close from yesterday evening
                // is a different day of the year, so it does not count as closed today.
                val isClosedToday = if (lastClosed > 0L) {
                    val lastCloseCalendar = Calendar.getInstance()
                    lastCloseCalendar.timeInMillis = lastClosed
                    val today = Calendar.getInstance()
                    lastCloseCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                        lastCloseCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                } else {
                    false
                }
                // When the banner cannot be closed, today's close time is ignored and the banner
                // shows throughout its date range.
                !(SplashConfig.isBannerCloseable() && isClosedToday)
            } else {
                false
            }
        } else {
            false
        }

        if (shouldShow) {
            // The placeholder is drawn first so the banner has a rounded divider-colored box until
            // the image loads.
            bannerDefaultRes()
            view!!.findViewById<HomeNestedScrollerView>(R.id.mb).showHeadView(false)
            view!!.findViewById<HistoryLayout>(R.id.m8).visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.k3).visibility = View.VISIBLE
            refreshNestedHeadViewVisibility(false)

            // The fragment may have detached after the header changes above; in that case it stops
            // before analytics, layout and image loading.
            if (!isAdded || view!!.findViewById<FrameLayout>(R.id.k3) == null) {
                return
            }
            val flBannerParent = view!!.findViewById<FrameLayout>(R.id.k3) ?: return

            // Records one banner impression per setup, tagged with the banner's deeplink and type
            // "3".
            AnalyticsHelper.getInstance().recordEvents(
                "OM_manager_action",
                "act",
                "imp",
                "source_path",
                SplashConfig.getBannerDeeplinkUrl(),
                "type",
                "3"
            )
            flBannerParent.setOnClickListener(HomeBannerClickListener(0, this))
            // The width is the value from b.getScreenWidth minus twice R.dimen.mv. The height is width times
            // image_scale (default 0.24), truncated by toInt. For example, 1000 px gives 240 px.
            val bannerWidth =
                com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(requireContext()) -
                    CommonUtils.getDimenPx(R.dimen.mv) * 2
            Preconditions.check(RemoteConfig.initConfig, "please call init method first")
            val bannerHeight =
                (RemoteConfig.getConfig("app_ui", "home_banner_active").getDouble("image_scale", 0.24) *
                    bannerWidth).toInt()
            // Fixes the banner container's height to the scaled value so the image's aspect
            // matches the remote config.
            flBannerParent.layoutParams.height = bannerHeight

            val radius = QuantumApplication.instance!!.resources.getDimensionPixelOffset(R.dimen.u2)
            // The disk cache keeps the transformed resource, center-cropped then rounded with the
            // R.dimen.u2 radius; lock() freezes these options, which are also passed to
            // BannerLoadRunnable.
            val options = ((RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE) as RequestOptions)
                .transform(
                    com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)
                ) as RequestOptions).lock() as RequestOptions
            val requestBuilder = com.bumptech.glide.Glide.with(this).asDrawable()
            requestBuilder.load(SplashConfig.getBannerImageUrl())
            val builder = requestBuilder.apply(options)
            // Both callbacks return false, so Glide's default handling proceeds; a failure leaves
            // the placeholder in place, and success queues BannerLoadRunnable with the same
            // options and size on TaskExecutor.
            builder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    TaskExecutor.execute(2, BannerLoadRunnable(this@VideoHomeFragment, options, bannerWidth, bannerHeight))
                    return false
                }
            })
            (builder.override(bannerWidth, bannerHeight) as com.bumptech.glide.RequestBuilder<Drawable>).preload()
            val ivPlayingClose = view!!.findViewById<ImageView>(R.id.qb)
            // The close button appears only for closable banners; its click is handled by
            // HomeBannerClickListener in mode 1, while the container uses mode 0.
            if (SplashConfig.isBannerCloseable()) {
                ivPlayingClose.visibility = View.VISIBLE
                ivPlayingClose.setOnClickListener(HomeBannerClickListener(1, this))
            } else {
                ivPlayingClose.visibility = View.GONE
            }
        } else {
            view!!.findViewById<FrameLayout>(R.id.k3).visibility = View.GONE
        }
    }

    /**
     * Shows the clear-history confirmation dialog.
     */
    fun showDeleteHistoryDialog(b: Int) {
        FileDeleteDialog(
            requireContext(),
            resources.getString(R.string.f1),
            null,
            {
                deleteHistory(b)
            },
            {},
            getString(R.string.gs),
            getString(R.string.h1)
        ).show()
    }

    /**
     * Offers to stop showing history; used once history has already been cleared before.
     */
    fun showNotShowHistoryDialog(b: Int) {
        AudioPreferences.putInt("sw_delete_history_count", b + 1)
        NotShowHistoryDialog(requireContext(), {
            // if need not show history
            if (it) {
                EventTracker.getInstance().logPageAction("video_list_action", "history_bar", "not_show_history")
                com.didiglobal.booster.instrument.sharedpreferences.io.b.putBoolean("sw_not_show_history", true)
                deleteAnimator(false)
                view!!.findViewById<HistoryLayout>(R.id.m8)
                    .postDelayed(TracelessTipTask(this@VideoHomeFragment), 500)
            } else deleteHistory(b)
        }, {}).show()
    }

    /**
     * Returns true when the view model wants the site guide, launching it in a coroutine; the
     * caller can use the result to skip other guides.
     */
    fun showSitesGuideIfNeed(): Boolean {
        if (mVideoHomeViewModel?.shouldShowSiteGuide() == true) {
            isShowingSiteGuide = true
            lifecycleScope.launch {
                this@VideoHomeFragment.showSitesGuide()
            }
            return true
        }
        return false
    }

    override fun onDestroyView() {
        // Listeners are detached and discovery stopped before super.onDestroyView; after this the
        // view is gone, and the view!! calls in those listeners would fail.
        castDeviceController.removeOnCastConnectListener(onCastConnectListener)
        castDeviceController.removeOnCastDeviceChangeListener(onCastDeviceChangeListener)
        castDeviceController.stopSearchDevices()
        VideoDataManager.refreshStatusLiveData.removeObserver(scanRealFolderObserver)
        super.onDestroyView()
    }

    /**
     * When bookmarks may not be shown, it posts an event under the "video_home" key and returns
     * without binding the grid. Otherwise it registers the view model's edit back-press callback,
     * tied to this fragment's lifecycle, and binds the grid.
     */
    fun requestSitesData() {
        if (!mVideoHomeViewModel!!.canShowBookmark()) {
            com.google.android.material.internal.c.get("video_home", String::class.java).post("")
            return
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            this@VideoHomeFragment, mVideoHomeViewModel!!.editBackPressCallback)
        val rvBinder = RecyclerViewBinder.Builder().apply {
            // Five columns per row.
            layoutManager = GridLayoutManager(context, 5)
            recyclerView = view!!.findViewById(R.id.a1b)
            register(R.layout.fm, null,
                object : RecyclerViewBinder.ItemDataBinder<Any> {
                    override fun bind(
                        viewBinder: RecyclerView,
                        itemHolder: RecyclerViewBinder.ItemHolder,
                        itemData: Any,
                        itemPosition: Int
                    ) {
                        val holder = itemHolder as RecyclerViewBinder.BinderViewHolder
                        val ivSiteIcon = holder.getView(R.id.mo) as ImageView
                        val ivDeleteSite = holder.getView(R.id.p6) as ImageView
                        // Bookmark items show their logo or a tinted default icon with a delete
                        // badge in edit state; any other item is the trailing entry with a fixed
                        // icon on a primary-colored oval and the R.string.dt label.
                        val title = if (itemData is Bookmark) {
                            ivDeleteSite.visibility =
                                if (mVideoHomeViewModel!!.isEditState) View.VISIBLE else View.GONE
                            ivDeleteSite.setOnClickListener {
                                mVideoHomeViewModel!!.showDeleteDialog(itemData)
                            }
                            ivSiteIcon.scaleType = ImageView.ScaleType.CENTER_CROP
                            // A missing logo gets the skin tint plus a default icon, while a real
                            // bitmap has its color filter cleared so an earlier tint from a
                            // recycled holder does not color it.
                            if (itemData.logo == null) {
                                SkinManager.applyIconTint(ivSiteIcon)
                                ivSiteIcon.setImageResource(R.drawable.x6)
                            } else {
                                ivSiteIcon.clearColorFilter()
                                ivSiteIcon.setImageBitmap(itemData.logo)
                            }
                            ivSiteIcon.setBackgroundResource(R.drawable.hb)
                            itemData.title
                        } else {
                            ivDeleteSite.visibility = View.GONE
                            ivSiteIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            ivSiteIcon.setImageResource(R.drawable.u7)
                            val color = SkinResources.getColor(requireContext(), R.color.colorPrimary)
                            val strokeDrawable = GradientDrawable()
                            strokeDrawable.setColor(color)
                            strokeDrawable.shape = GradientDrawable.OVAL
                            ivSiteIcon.background = strokeDrawable
                            getString(R.string.dt)
                        }
                        holder.setValue(R.id.a_t, title)
                    }
                }, null)

            // Tapping a bookmark opens the browser at its url; tapping the other entry logs an
            // event and switches MainFragment to the typeAudio page.
            itemClickListener =
                RecyclerViewBinder.OnItemClickListener<Any> { _, t, _ ->
                    if (t is Bookmark) {
                        findNavController().navigateSafe(
                            R.id.action_to_browser,
                            BrowserContainerFragment.getNavigationArgs(t.url)
                        )
                    } else {
                        EventTracker.getInstance()
                            .logEvent("pirated_website_action", "act", "click_site_more")
                        requireActivity()
                            .getFragment(MainFragment::class.java)
                            ?.changePage(AppConstants.AppSettings.typeAudio)
                    }
                }
            // Only the first long-press on a bookmark is consumed, entering edit state; later
            // long-presses in edit state and long-presses on the other entry return false.
            itemLongClickListener =
                RecyclerViewBinder.OnItemLongClickListener<Any> { _, t, _ ->
                    if (t !is Bookmark) {
                        false
                    } else if (!mVideoHomeViewModel!!.isEditState) {
                        mVideoHomeViewModel!!.enterEditState()
                        true
                    } else {
                        false
                    }
                }
        }.build()
        // The grid is fed from the view model's "list_data_book_mark" data, and the empty and
        // not-empty events toggle bookmark visibility through BookMarkVisibilityLambda modes 0 and
        // 1.
        mVideoHomeViewModel!!.bind("list_data_book_mark", rvBinder)
        mVideoHomeViewModel!!.bindVmEventHandler(this@VideoHomeFragment, "list_data_empty",
            BookMarkVisibilityLambda(0, this))
        mVideoHomeViewModel!!.bindVmEventHandler(this@VideoHomeFragment, "list_data_not_empty",
            BookMarkVisibilityLambda(1, this))
        // Starts the bookmark request and observes it with this fragment as the lifecycle owner.
        mVideoHomeViewModel!!.requestAndObserveBookmark(this@VideoHomeFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        StartupTimer.logMark("VideoHomeFragment onViewCreated start")
        super.onViewCreated(view, savedInstanceState)
        StartupTimer.logMark("VideoHomeFragment onViewCreated end")

    }

    fun showTracelessTipDialog() {
        // Shows a tip dialog with a callback that has no behavior of its own and a single button
        // labelled with R.string.ko.
        GreyNormalTipDialog(
            requireContext(),
            resources.getString(R.string.a11),
            resources.getString(R.string.a19),
            EmptyTipDialogCallback(),
            requireContext().resources.getString(R.string.ko),
            null,
            true,
            false
        ).show()
    }

    fun updateFragmentType() {
        // The video list follows the default view mode, while the folder list follows the
        // "_folder" mode.
        mVideoListFragment?.changeCurType(ViewModePrefs.getDefaultViewMode())
        mFolderListFragment?.changeCurType(ViewModePrefs.getViewMode("_folder"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateHisotry(eventKey: String) {
        if (arrayOf("enter_float_window", "float_window_dismiss").contains(eventKey)) {
            mPresenter?.loadHistory(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateHisotry(eventKey: EventMessage) {
        // A grid or list mode change reapplies view types to both lists, a history update reloads
        // history, and a not-display event shows the settings snackbar; other event names are
        // ignored.
        when (eventKey.eventName) {
            "change_list_gird_type" -> updateFragmentType()
            "show_history_update" -> mPresenter?.loadHistory(this)
            "video_add_not_display" -> showNotDisplaySnackBar()
        }
    }

    override fun onSkinChanged() {
        // Rebinding every site item reapplies the icon tint and primary-colored backgrounds in the
        // new skin.
        view!!.findViewById<RecyclerView>(R.id.a1b).adapter?.notifyDataSetChanged()
        if (!isBannerLoadFinish) {
            bannerDefaultRes()
        }
    }

    /**
     * Fills the banner image with a divider-colored rectangle using the same R.dimen.u2 radius as
     * the loaded image; a radius of 0 leaves square corners.
     */
    private fun bannerDefaultRes() {
        val ivBanner = view!!.findViewById<ImageView>(R.id.od)
        val color = SkinResources.getColor(requireContext(), R.color.divider)
        val radius = resources.getDimensionPixelOffset(R.dimen.u2)
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.shape = GradientDrawable.RECTANGLE
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        ivBanner.setImageDrawable(drawable)
    }

    override fun onTitleRightViewClick(v: View, direction: Int) {}
}
