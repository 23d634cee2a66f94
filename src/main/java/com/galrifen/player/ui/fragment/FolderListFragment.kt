/*
 * Shows the video folders as a grid or a single-column list, optionally mixed with pen drive
 * entries, and routes taps to playback, folder video lists, pen drive browsing or the edit screen.
 * Loaded data reaches setListData, which filters pen drives, hides the progress bar and records
 * device changes. Pull-to-refresh asks VideoDataManager and PenDriveManager to reload, and an
 * observer on refreshStatusLiveData stops the spinner once the status becomes DONE. Whole-folder
 * taps go to the optional callbacks first; only when none is set does the fragment act itself.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.utils.isMediaVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.mvp.contract.FolderListView
import com.galrifen.player.mvp.presenter.FolderListPresenter
import com.galrifen.player.repository.VirtualFolderRepository
import com.galrifen.player.ui.adapter.FolderGridAdapter
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.StartupTimer
import com.galrifen.player.utils.crash.CatchGridLayoutManager
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources

/**
 * Registers itself as all four adapter listeners, so every click and long click on a folder row or
 * its thumbnail slots lands in the methods below.
 */
class FolderListFragment : BaseMulListMvpFragment<FolderListPresenter, UIFolder>(), FolderListView,
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemChildLongClickListener,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener {


    private val layoutId = R.layout.ep

    /**
     * Column count for grid mode; onUpdateDatasType restores it when the view type is 0.
     */
    private val gridSpanCount = 3

    private lateinit var gridAdapter: FolderGridAdapter

    private lateinit var layoutManager: CatchGridLayoutManager

    /**
     * Runs at construction, before any view exists, so the adapter and layout manager already
     * exist when the base class's view setup reaches them.
     */
    init {
        gridAdapter = FolderGridAdapter(ArrayList())
        gridAdapter.setOnItemChildClickListener(this)
        gridAdapter.setOnItemChildLongClickListener(this)
        gridAdapter.setOnItemClickListener(this)
        gridAdapter.setOnItemLongClickListener(this)

        // createLayoutManager already stores its result in this field; the cast only restates that
        // type.
        layoutManager = createLayoutManager() as CatchGridLayoutManager
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun newPresenter(): FolderListPresenter {
        return FolderListPresenter(this)
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return layoutManager
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        val layoutManager = CatchGridLayoutManager(context, gridSpanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions past the folder data, such as a footer, take the whole row: with 7
                // folders and 3 columns, position 7 gets 3 spans while positions 0 to 6 get 1
                // each.
                if (position >= getCurTypeAdapter(curItemType).data.size) {
                    return layoutManager.spanCount
                }
                return 1
            }
        }
        this.layoutManager = layoutManager
        return layoutManager
    }

    override fun getCurTypeAdapter(itemType: Int): BaseQuickAdapter<UIFolder, BaseViewHolder> {
        // The same adapter serves every item type; grid versus list is decided by span count and
        // each item's itemType instead.
        return gridAdapter
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Shown before base setup and hidden again in setListData once data arrives.
        requireView().findViewById<ProgressBar>(R.id.yx).visibility = View.VISIBLE

        super.initView(savedInstanceState)
        requireView().findViewById<TextView>(R.id.a9k).setText(R.string.ol)

        // The spinner starts only when no folder data is cached yet and the status is not DONE;
        // otherwise the list appears without it.
        if (VideoDataManager.folderInfoLiveData.value.isNullOrEmpty()
            && VideoDataManager.refreshStatusLiveData.value != RefreshStatus.DONE) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.a00).isRefreshing = true
        }

        //观察状态
        observerFolderStatus()

        // FolderRefreshListener is a singleton object holding no reference to this fragment.
        requireView().findViewById<SwipeRefreshLayout?>(R.id.a00)?.setOnRefreshListener(FolderRefreshListener)
    }

    override fun setListData(newDatas: MutableList<UIFolder>) {
        // When isShowPenDrive is false, entries carrying a penDrive are dropped before the base
        // class sees them.
        val listData = if (isShowPenDrive) newDatas else newDatas.filter {
            it.penDrive == null
        }.toMutableList()
        super.setListData(listData)

        requireView().findViewById<ProgressBar>(R.id.yx).visibility = View.GONE

        var newPenCache = ArrayList<PendriveManager>()
        listData.forEach {
            it.penDrive?.let { pen ->
                newPenCache.add(pen)
            }
        }

        // Mutual containsAll compares membership by equals only, ignoring order and duplicates;
        // with a cache of [A] and new devices [A, B] the sets differ, so an impression is built
        // for both A and B, not only B.
        if (!newPenCache.containsAll(penDriveDeviceCache) || !penDriveDeviceCache.containsAll(
                newPenCache
            )
        ) {
            newPenCache.forEach {
                PublishHostLocator.getHostBuilder("external_storage")
                    .put("act", "imp")
                    .put("state", it.volumeName)
                    .put("reason", "video")
                    .build()
            }
        }
        // Replaced on every call, so the next comparison uses this list even when nothing was
        // built.
        penDriveDeviceCache = newPenCache
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun updateSkin(noMorView: View) {
        super.updateSkin(noMorView)
        noMorView.findViewById<TextView>(R.id.as1).setTextColor(
            SkinResources.getColor(
                requireContext(),
                R.color.colorPrimary
            )
        )
    }

    var onItemClickListener: ((position: Int, folder: UIFolder) -> Unit)? = null
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A set callback takes over completely: no event, pen drive or folder navigation happens.
        if (onItemClickListener != null) {
            onItemClickListener?.invoke(
                position, getCurTypeAdapter(curItemType).data[position]
            )
        } else {
            val folder = getCurTypeAdapter(curItemType).data[position]
            // Pen drive entries build a click event keyed by volume name and open the device
            // browser; ordinary folders open their video list.
            if (folder.penDrive != null) {
                PublishHostLocator.getHostBuilder("external_storage")
                    .put("act", "click")
                    .put("state", folder.penDrive!!.volumeName)
                    .put("reason", "video")
                    .build()
                openPenDrive(folder)
            } else {
                openVideoList(position)
            }
        }
    }

    var onItemLongClickListener: ((position: Int, folder: UIFolder) -> Unit)? = null
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        if (onItemLongClickListener != null) {
            onItemLongClickListener?.invoke(
                position, getCurTypeAdapter(curItemType).data[position]
            )
        } else {
            var folder = getCurTypeAdapter(curItemType).data[position]
            var index = position
            // 编辑页的下标不计入U盘条目
            if (index >= 0) {
                // Counts pen drive entries in positions 0 through position inclusive; for data
                // [pen, A, B] and position 2 the index becomes 1, so it counts only ordinary
                // folders.
                for (i in 0..index) {
                    if (getCurTypeAdapter(curItemType).data[i].penDrive != null) {
                        index--
                    }
                }
            }
            // Long pressing a pen drive entry does nothing beyond consuming the event.
            if (folder.penDrive == null) {
                // Builds fresh UIFolder copies from the repository, setting isMarked, folderInfos
                // and itemType after construction, and hands them to the edit screen with the
                // adjusted index.
                var folders = VirtualFolderRepository.folders.map {
                    UIFolder(
                        it.videos, it.count, it.name, it.folders, it.pkgNames,
                        it.priority, it.icon, it.iconRes, it.colour, it.isExternalSD, it.isSelect
                    ).also { folder ->
                        folder.isMarked = it.isMarked
                        folder.folderInfos = it.folderInfos
                        folder.itemType = it.itemType
                    }
                }
                findNavController().navigateSafe(R.id.action_edit_fragment, VideoEditFragment.newArguments(folders, 4, index, "folder_tab"))
                EventTracker.getInstance().logPageAction("video_list_action", "folder_tab", "hold_folder")
            }
        }
        // Always reports the long press as handled, callback or not.
        return true
    }

    override fun onTitleRightViewClick(v: View, ItemType: Int) {

    }

    /**
     * Updates the base class's datas rather than newDatas; type 0 gives three columns with
     * itemType 1, any other type one column with itemType 2.
     */
    override fun onUpdateDatasType(newDatas: List<UIFolder>) {
        when(curItemType) {
            0 -> {
                layoutManager.spanCount = gridSpanCount
                datas.forEach {
                    it.itemType = 1
                }
            }
            else -> {
                layoutManager.spanCount = 1
                datas.forEach {
                    it.itemType = 2
                }
            }
        }
    }

    override fun getDefalutType(): Int {
        return ViewModePrefs.getViewMode("_folder")
    }

    override fun inflateFootView(): View {
        val view = View.inflate(requireContext(), R.layout.mm, null);
        // The footer button opens the video settings screen, tagged "folder_detail".
        view.findViewById<View>(R.id.as1).setOnClickListener {
            findNavController().navigate(R.id.action_video_setting, VideoSettingFragment.createArguments("folder_detail"))
        }
        return view
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The fourth slot plays the fourth video only when the folder has exactly four; with any
        // other count it opens the folder's video list instead, and with null videos it does
        // nothing.
        if (view?.id == R.id.folderItem4) {
            val folder = getCurTypeAdapter(curItemType).data[position]
            folder.videos?.let {
                if (it.size == 4) {
                    openVideo(it, 3, view!!, folder.name)
                } else {
                    openVideoList(position)
                }
            }
            return
        }
        // Slots one to three map to indexes 0 to 2; any other child id falls back to 0.
        var index = when (view?.id) {
            R.id.folderItem1 -> 0
            R.id.folderItem2 -> 1
            R.id.folderItem3 -> 2
            else -> 0
        }
        var folder = getCurTypeAdapter(curItemType).data[position]
        folder.videos?.let {
            // The fragment root, not the tapped slot, is passed to openVideo here, so R.id.p5 is
            // looked up in the whole fragment view.
            var requireView = requireView()
            openVideo(it, index, requireView, folder.name)

            val videoInfo = it[index]
            // Analytics label: "YouTube", "media_" plus the parent folder, or the raw path for
            // other videos.
            val tab: String? = if (videoInfo.isYouTube())
                "YouTube"
            else if (videoInfo.isMediaVideo())
                "media_" + videoInfo.parentFolder
            else videoInfo.path
            EventTracker.getInstance().logPageTypeEvent("video_list_action", "folder_tab", "click_video", tab)
        }
    }

    override fun onItemChildLongClick(
        adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int
    ): Boolean {
        if (view?.id == R.id.folderItem1 || view?.id == R.id.folderItem2
            || view?.id == R.id.folderItem3 || view?.id == R.id.folderItem4) {
            val index = when(view?.id) {
                R.id.folderItem1 -> 0
                R.id.folderItem2 -> 1
                R.id.folderItem3 -> 2
                else -> 3
            }
            var videos = getCurTypeAdapter(curItemType).data[position].videos!!
            // A long press on the fourth slot with four or more videos is consumed without opening
            // the editor.
            if (view?.id == R.id.folderItem4 && videos.size >= 4) {
                return true
            }
            EventTracker.getInstance().logPageAction("video_list_action", "folder_tab", "hold_video")

            // Holds the pressed video's id, used to find that video again after regrouping.
            val modifyDate = videos[index].id

            // Regroups the folder's videos by dateModify; the pressed video's position in this
            // grouped list is what the editor receives, and indexOfFirst yields -1 if no entry's
            // video id matches.
            val dates = UiVideoHelper.buildDateGroupedList(
                    requireContext(), videos, 1
                ) { it.dateModify }

            val targetIndex = dates.indexOfFirst { it.video?.id == modifyDate }
            findNavController().navigateSafe(R.id.action_edit_fragment, VideoEditFragment.newArguments(dates, 0, targetIndex, "folder_tab"))
        }
        // Returns true for every child long press, including ids outside the four slots.
        return true
    }

    private fun openPenDrive(folder: UIFolder) {
        folder.penDrive?.let {
            // PenDriveFragment finds the device by its volume id, the key of PenDriveManager.devices.
            val key = it.path
            val bundle = Bundle().apply {
                // The device path is the lookup key; file type 0 is passed with it.
                putString("pen_driver_key", key)
                putInt("pen_drive_file_type", 0)
            }

            // An unmounted device needs permission first; a refusal shows a toast and stays on
            // this screen.
            if (it.isMounted) {
                findNavController().navigate(R.id.action_pen_drive, bundle)
            } else {
                it.requestPermission(requireActivity()) { result ->
                    if (result) {
                        findNavController().navigate(R.id.action_pen_drive, bundle)
                    } else {
                        ToastUtils.showResToast(R.string.aa2)
                    }
                }
            }
        }
    }

    private fun openVideoList(position: Int) {
        var folder = getCurTypeAdapter(curItemType).data[position]
        // Folders without a video list ignore the tap; the current item type, folder name (empty
        // if null) and external SD flag go to the list screen.
        if (folder.videos != null) {
            var folder = getCurTypeAdapter(curItemType).data[position]
            findNavController().navigateSafe(R.id.action_video_list_fragment, CommonVideoListFragment.buildArgs(curItemType, folder.name ?: "", 0, folder.isExternalSD))
            EventTracker.getInstance().logPageAction("video_list_action", "folder_tab", "click_folder")
        }
    }

    private fun openVideo(list: List<VideoInfo>, index: Int, view: View, current: String? = null) {
        // current carries the folder name through to PlayerHelper.playVideoInfos.
        PlayerHelper.playVideoInfos(requireContext(), list, index, view.findViewById(R.id.p5), current)
    }

    /**
     * Devices seen in the last setListData call, compared against the next list to decide whether
     * to build impressions.
     */
    var penDriveDeviceCache: List<PendriveManager> = emptyList()
    /**
     * Read only in setListData, so changing it takes effect on the next data load.
     */
    var isShowPenDrive = true
    override fun updateDataSource(state: Int) {
        // The state argument is ignored; any update reloads everything.
        startLoadData()
    }

    //刷新完成时停止下拉刷新动画
    private fun observerFolderStatus() {
        // Bound to viewLifecycleOwner, so the observer stops with the view; statuses other than
        // DONE leave the spinner as it is.
        VideoDataManager.refreshStatusLiveData.observe(viewLifecycleOwner, Observer {
            if(it == RefreshStatus.DONE){
                requireView().findViewById<SwipeRefreshLayout>(R.id.a00)?.isRefreshing = false
            }
        })
    }

    object FolderRefreshListener: SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // The spinner started by the swipe is turned off later by observerFolderStatus when
            // the status reaches DONE.
            VideoDataManager.preloadVideos()
            PenDriveManager.queryDeviceAndNotifyIfNeed()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): FolderListFragment {
            val args = Bundle()
            // The timing marks bracket the constructor, which runs the init block building the
            // adapter and layout manager.
            StartupTimer.logMark("new FolderListFragment before")
            val fragment = FolderListFragment()
            StartupTimer.logMark("new FolderListFragment after")
            fragment.arguments = args
            return fragment
        }
    }
}
