/*
 * Shows storage usage for internal storage and any SD cards, the space used by video and audio,
 * shortcut tiles that open a media list screen, and a two-column grid of items from
 * MediaManagerViewModel. initView binds handlers for four view-model events and then requests the
 * loads, so results flow into bindStorageView and the size formatters. internalEnough,
 * sdCardEnough and videoNum are filled by those handlers and by the list change listener, and
 * imp() sends one impression event once all three are known. Opening the list screen sets
 * isNeedResumeRefres so onResume reloads data. Item clicks, the more menu and the
 * "add_privacy_file_suc" event all work on vm().notWatchedVideoList, by position or by path.
 */
package com.galrifen.player.ui.fragment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.recyclerviewbinding.diff.DiffCallback
import com.lib.mvvm.recyclerviewbinding.diff.DiffListHolder
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.formatDuration
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.widget.SkinTargetColorFilterImageView
import com.galrifen.pl.ui.utils.getVideoType
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isMediaVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.base.vm.list.BaseTitleVMListFragment
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.helper.SettingSnackbarHelper
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.mvp.presenter.VideoEditPresenter
import com.galrifen.player.ui.dialog.RateGuideDialog
import com.galrifen.player.ui.viewmodel.MediaManagerViewModel
import com.galrifen.player.ui.viewmodel.Storage
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.GuideUtils
import com.galrifen.player.utils.StorageUtils
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import kotlin.math.roundToInt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat

class MediaManagerFragment : BaseTitleVMListFragment<MediaManagerViewModel, VideoListItem>() {

    /**
     * Screen name passed to the tracker calls and to the operation dialog; imp() writes the same
     * text as a literal instead of using this field.
     */
    private val page = "media_management"

    /**
     * Assigned in initView after super.initView; more() reads it, so calling more() before
     * initView would throw UninitializedPropertyAccessException.
     */
    lateinit var videoEditPresenter: VideoEditPresenter

    /**
     * Null means no result has arrived yet. imp() stays silent until internalEnough, sdCardEnough
     * and videoNum are all non-null.
     */
    private var internalEnough: Boolean? = null
    private var sdCardEnough: Boolean? = null
    private var videoNum: Int? = null
    /**
     * Set on the first report, so each fragment instance logs at most one impression event.
     */
    private var reportImp = false

    override fun getContentLayoutId(): Int = R.layout.ms

    /**
     * Registers one binder for every row and a diff callback that decides which rows are redrawn
     * when the list changes.
     */
    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        builder.register(R.layout.ao, null, MediaItemBinder(this), null)

        builder.diffCallback = object : DiffCallback<VideoListItem>() {

            // True only when the two histories are equal by == and also share currentPos; two null
            // histories count as the same, because null == null and both currentPos reads give
            // null.
            private fun historyTheSame(
                oldHistory: VideoHistoryInfo?,
                newHistory: VideoHistoryInfo?
            ): Boolean {
                return if (oldHistory == newHistory) {
                    oldHistory?.currentPos == newHistory?.currentPos
                } else false
            }

            // Identity is equality of the whole VideoListItem, so it depends on how VideoListItem
            // implements equals.
            override fun areItemsTheSame(oldItem: VideoListItem, newItem: VideoListItem): Boolean {
                return newItem == oldItem
            }

            // Rows of different itemType always differ. When both rows carry a video, the title,
            // collectionInfo, video type and history are compared. Rows without a video compare by
            // title, except type -1, where two rows are always equal even if their titles differ.
            override fun areContentsTheSame(oldItem: VideoListItem, newItem: VideoListItem): Boolean {
                val oldType = oldItem.itemType
                val newType = newItem.itemType
                return if (oldType != newType) {
                    false
                } else if (oldItem.video != null && newItem.video != null) {
                    // Items of type 0 also have to keep their position
                    if (oldType == 0 && oldItem.position != newItem.position) {
                        false
                    } else {
                        oldItem.video?.title == newItem.video?.title &&
                                oldItem.video?.collectionInfo == newItem.video?.collectionInfo &&
                                oldItem.video?.getVideoType() == newItem.video?.getVideoType() &&
                                historyTheSame(oldItem.video?.historyInfo, newItem.video?.historyInfo)
                    }
                } else {
                    if (oldType == -1) true else oldItem.title == newItem.title
                }
            }
        }

        // Two items per row.
        builder.layoutManager = GridLayoutManager(context, 2)
        // Runs whenever the list changes. The list size becomes videoNum, which is null when the
        // holder or its list is null, and imp() is then tried again.
        builder.changeListener = RecyclerViewBinder.ItemConsumer<DiffListHolder?> {
            videoNum = it?.list?.size
            imp()
        }
    }

    /**
     * Fills one storage row with "<label> <used> /<total>" (both sizes formatted with the "#.#"
     * pattern) and a progress bar. It returns whether use is below 90 percent, and the space
     * handlers store that result.
     */
    fun bindStorageView(view: View, storage: Storage): Boolean {
        val tvStorage = view.findViewById<TextView>(R.id.asn)
        val progress = view.findViewById<ProgressBar>(R.id.yw)
        val sb = StringBuilder().apply {
            append(requireContext().getString(R.string.a9l))
            append(" ")
            append(
                StorageUtils
                    .formatSize(storage.usedSpace, "#.#")
            )
            append(" /")
            append(
                StorageUtils
                    .formatSize(storage.totalSpace, "#.#")
            )
        }
        tvStorage.text = sb.toString()
        // The share is scaled to 0..100 and truncated by toInt. For example, 89 percent counts as
        // enough and 90 does not.
        val percent =
            (storage.usedSpace / storage.totalSpace * 100).toInt()
        val enough = percent < 90
        // setProgress with an animate flag exists only from API 24 (N); older devices set the
        // value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progress.setProgress(percent, true)
        } else {
            progress.progress = percent
        }
        // When space is low, the manage-space button is shown and wired to the same list screen as
        // the video tile, and the bar is drawn with the jp skin color. Otherwise it is drawn with
        // the divider and colorAccent skin colors.
        progress.progressDrawable = if (!enough) {
            // The lookup by id runs before the stub, because a ViewStub can be inflated only once
            // and is removed from its parent afterwards.
            val manageSpaceView = view.findViewById<ViewGroup>(R.id.aga)
                ?: (view.findViewById<ViewStub>(R.id.au7)).inflate() as ViewGroup
            manageSpaceView.visibility = View.VISIBLE
            manageSpaceView.setOnSafeClickListener(action = {
                EventTracker.getInstance().logEvent(page, "act", "manage_space")
                goMediaListFragment(0, 8)
            })

            DrawableUtils.createProgressDrawable(
                0,
                0,
                0,
                0,
                SkinResources.getSkinColor(mContext, R.color.jp), 0
            )
        } else {
            DrawableUtils.createProgressDrawable(
                SkinResources.getSkinColor(mContext, R.color.divider),
                0,
                0,
                0,
                SkinResources.getSkinColor(mContext, R.color.colorAccent),
                0
            )
        }
        return enough
    }

    /**
     * Each tile logs an "act" event with its own label and then opens the list screen with an
     * (index, type) pair. The video tile, the largest-file row and the manage-space button all
     * pass (0, 8).
     */
    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<ConstraintLayout>(R.id.agi)
            .setOnSafeClickListener(action = {
                EventTracker.getInstance().logEvent(page, "act", "video")
                goMediaListFragment(0, 8)
            })
        requireView().findViewById<ConstraintLayout>(R.id.ag_)
            .setOnSafeClickListener(action = {
                EventTracker.getInstance().logEvent(page, "act", "music")
                goMediaListFragment(1, 8)
            })

        val whatchedView = requireView().findViewById<LinearLayout>(R.id.amn)
        whatchedView.setOnSafeClickListener(action = {
            EventTracker.getInstance().logEvent(page, "act", "whatched")
            goMediaListFragment(0, 6)
        })

        val largeFileView = requireView().findViewById<LinearLayout>(R.id.am0)
        largeFileView.setOnSafeClickListener(action = {
            EventTracker.getInstance().logEvent(page, "act", "largest")
            goMediaListFragment(0, 8)
        })

        val downloadView = requireView().findViewById<LinearLayout>(R.id.aly)
        downloadView.setOnSafeClickListener(action = {
            EventTracker.getInstance().logEvent(page, "act", "download")
            goMediaListFragment(0, 9)
        })

        requireView().findViewById<ConstraintLayout>(R.id.agb)
            .setOnSafeClickListener(action = {
                EventTracker.getInstance().logEvent(page, "act", "not_watched_video")
                goMediaListFragment(0, 7)
            })
    }

    /**
     * The visit flag is stored and the guide listeners run before super.initView, so they run
     * every time this view is created.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Mark the media manager as visited and notify the guide listeners
        AudioPreferences.putBoolean("click_media_manager", true)
        GuideUtils.listeners.forEach { it.invoke() }
        super.initView(savedInstanceState)
        // The presenter takes this fragment as its second argument and is used by more().
        videoEditPresenter = VideoEditPresenter(null, this)

        toolBar.setTitle(requireContext().getString(R.string.a9k))
        toolBar.setTitleGravity(Gravity.CENTER)

        requireView().findViewById<SkinColorPrimaryImageView>(R.id.ivArrow).isSelected = true

        // Both tiles get the same ripple background, tinted with the colorBarBackground skin
        // color.
        requireView().findViewById<ConstraintLayout>(R.id.agi)
            .background = DrawableUtils.createRippleBackground(
            b.dpToPx(4),
            SkinResources.getSkinColor(
                requireContext(),
                R.color.colorBarBackground
            )
        )

        requireView().findViewById<ConstraintLayout>(R.id.ag_)
            .background = DrawableUtils.createRippleBackground(
            b.dpToPx(4),
            SkinResources.getSkinColor(
                requireContext(),
                R.color.colorBarBackground
            )
        )

        requireView().findViewById<SkinTargetColorFilterImageView>(R.id.au3)
            .filterColor = R.color.textColorPrimaryDark
        requireView().findViewById<SkinTargetColorFilterImageView>(R.id.af1)
            .filterColor = R.color.textColorPrimaryDark

        // A null payload is ignored, which leaves internalEnough null and holds back imp().
        vm().bindVmEventHandler<Storage>(this, "event_internal_space_info") {
            it ?: return@bindVmEventHandler
            var layout = requireView().findViewById<ConstraintLayout>(R.id.agf)
            internalEnough = bindStorageView(layout, it)
            imp()
        }

        // A null or empty list hides the SD card container and counts as enough space. Otherwise
        // the old rows are removed first, so a repeated loadStorage does not duplicate them, and
        // one inflated row is added per card.
        vm().bindVmEventHandler<List<Storage>>(this, "event_sdcard_space_info") {
            if (it == null || it.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.amd)
                    .visibility = View.GONE
                sdCardEnough = true
            } else {
                requireView().findViewById<LinearLayout>(R.id.amd)
                    .visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.amd)
                    .removeAllViews()
                sdCardEnough = true
                it.forEach { item ->
                    val view = LayoutInflater.from(requireContext()).inflate(
                        R.layout.of,
                        requireView().findViewById<LinearLayout>(R.id.amd),
                        false
                    )
                    val enough = bindStorageView(view, item)
                    // The results are combined with AND. For example, cards returning true and
                    // false leave sdCardEnough false, so a single full card marks the screen as
                    // short of space.
                    sdCardEnough = sdCardEnough == true && enough
                    requireView().findViewById<LinearLayout>(R.id.amd)
                        .addView(view)
                }
            }
            imp()
        }
        // The value is formatted with factors of 1000. Below 0.001 it is shown as KB (0.0005 gives
        // "500KB"), below 1 as M (0.25 gives "250M"), otherwise as GB with at most two decimals
        // (1.234 gives "1.23GB"). A null value is treated as 0 and gives "0KB".
        vm().bindVmEventHandler<Float>(this, "event_video_space") {
            requireView().findViewById<TextView>(R.id.at1).text =
                if ((it ?: 0f) < 0.001f) {
                    StringBuilder()
                        .apply {
                            append(((it ?: 0f) * 1000 * 1000).roundToInt())
                            append("KB")
                        }
                } else if ((it ?: 0f) < 1) {
                    StringBuilder()
                        .apply {
                            append(((it ?: 0f) * 1000).roundToInt())
                            append('M')
                        }
                } else {
                    StringBuilder().apply {
                        append(DecimalFormat("#.##").format(it ?: 0f))
                        append("GB")
                    }
                }
        }
        // Uses the same thresholds and units as the video handler, but writes to the audio text
        // view.
        vm().bindVmEventHandler<Float>(this, "event_audio_space") {
            requireView().findViewById<TextView>(R.id.arg).text = if ((it ?: 0f) < 0.001f) {
                StringBuilder()
                    .apply {
                        append(((it ?: 0f) * 1000 * 1000).roundToInt())
                        append("KB")
                    }
            } else if ((it ?: 0f) < 1) {
                StringBuilder()
                    .apply {
                        append(((it ?: 0f) * 1000).roundToInt())
                        append('M')
                    }
            } else {
                StringBuilder().apply {
                    append(DecimalFormat("#.##").format(it ?: 0f))
                    append("GB")
                }
            }
        }

        // Both loads are requested only after all four handlers above are bound.
        vm().loadStorage()
        vm().loadMediaSpace(this)
        listFragmentDelegate.getStateView()
            ?.setEmptyText(requireContext().resources.getString(R.string.af1))

        // Replaces centering in the parent with horizontal centering plus a top margin taken from
        // the pv dimension. Assigning the layout params back makes the view lay itself out again
        // with the new rules.
        requireView().findViewById<RelativeLayout>(R.id.app).let {
            val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.topMargin =
                requireContext().resources.getDimensionPixelOffset(R.dimen.pv)
            requireView().findViewById<RelativeLayout>(R.id.app).layoutParams = layoutParams
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the base back handling, with "rate_media_manager" as its key.
        RateGuideDialog.show(requireContext(), "rate_media_manager")
    }

    override fun onItemClick(
        view: View?,
        item: VideoListItem?,
        position: Int
    ) {
        onClickVideoItem(position, view, false)
    }

    /**
     * Ignores positions outside the list, rows of type -2, and calls made while detached.
     * Otherwise it logs the playlist name: "YouTube", "media_" plus the parent folder, or the
     * parent folder itself.
     */
    fun onClickVideoItem(
        position: Int,
        view: View?,
        autoPlay: Boolean = false
    ) {
        val dataList = vm().notWatchedVideoList
        val listSize = dataList.size
        if (position < 0 || listSize <= position || dataList[position].itemType == -2 || context == null) return

        val clickItem = dataList[position]
        clickItem.video?.let {
            val playlistName: String? = when {
                it.isYouTube() -> {
                    "YouTube"
                }
                it.isMediaVideo() -> {
                    "media_${clickItem.video?.parentFolder}"
                }
                else -> {
                    clickItem.video?.parentFolder
                }
            }
            EventTracker.getInstance().logPageTypeEvent(
                "video_list_action", page, "click_video",
                playlistName
            )
        }

        // Builds the play queue from every row whose isFolderType() is true and that carries a
        // video, in list order.
        val videoInfoList = ArrayList<VideoInfo>()
        dataList.forEach {
            if (it.isFolderType() && it.video != null) {
                videoInfoList.add(it.video!!)
            }
        }

        // The index of the clicked video in that queue, matched by id, falling back to 0 when it
        // is not found. For example, rows [header, A, B] with A and B as folder rows give the
        // queue [A, B], and clicking position 2 plays from index 1.
        val folderPosition = videoInfoList.indexOfFirst { it.id == clickItem.video?.id }
            .takeIf { it >= 0 } ?: 0

        // The p5 thumbnail view of the clicked cell is passed along. more() passes a null view, so
        // no thumbnail is sent from there.
        PlayerHelper.playVideoInfos(
            requireContext(),
            videoInfoList,
            folderPosition,
            view?.findViewById<ImageView>(R.id.p5),
            requireContext().resources.getString(R.string.a8u),
            autoPlay,
            "Haven\u2019t watched",
            null
        )
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before refreshing, so coming back from the list screen reloads the
        // list and storage only once.
        if (isNeedResumeRefres) {
            isNeedResumeRefres = false
            vm().refreshData()
            vm().loadStorage()
        }
    }

    /**
     * Sends the impression event only after the internal result, the SD card result and the list
     * size are all known. The state is "enough_space" only when internal storage is enough and no
     * card is short. For example, internal true with SD false gives "not_enough_space".
     */
    fun imp() {
        val iE = internalEnough ?: return
        if (sdCardEnough == null || videoNum == null) {
            return
        }
        val enoughSpace = iE && sdCardEnough != false
        if (!reportImp) {
            reportImp = true
            EventTracker.getInstance().logEventPairs(
                "media_management",
                "act", "imp",
                "type", if (enoughSpace) "enough_space" else "not_enough_space",
                "video_num", videoNum!!.toString()
            )
        }
    }

    /**
     * Set by goMediaListFragment and read by onResume.
     */
    var isNeedResumeRefres = false
    /**
     * The refresh flag is set before navigating, so the resume that follows the return from the
     * list screen reloads the data.
     */
    fun goMediaListFragment(index: Int, storageType: Int) {
        isNeedResumeRefres = true
        val bundle = Bundle()
        bundle.putInt("default_index", index)
        bundle.putInt("type", storageType)
        findNavController().navigateSafe(
            R.id.action_media_manager_list,
            bundle
        )
    }

    /**
     * Returns the first row whose video path matches, or -1 when no row has that path.
     */
    fun indexOfPath(path: String): Int {
        val dataList = vm().notWatchedVideoList
        return dataList.indexOfFirst { it.video?.path == path }
    }

    override fun onTitleRightViewClick(mBtnRight: View, position: Int) {
    }

    override fun userEventBus(): Boolean = true

    /**
     * Delivered on the main thread. Only "add_privacy_file_suc" with a String first argument is
     * handled: the row with that path is removed and storage is reloaded, because the file left
     * this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditChange(eventMessage: EventMessage) {
        when (eventMessage.eventName) {
            "add_privacy_file_suc" -> {
                if (eventMessage.firstArg != null && eventMessage.firstArg is String) {
                    val filePath = eventMessage.firstArg as String
                    vm().removeData(indexOfPath(filePath))
                    vm().loadStorage()
                }
            }
        }
    }

    /**
     * Binds the quick fields of a cell: the title, the collection icon shown for collections, and
     * "00:00" as duration text while the duration frame stays hidden.
     */
    fun updateItem(
        holder: RecyclerViewBinder.ItemHolder,
        item: VideoListItem,
        position: Int
    ) {
        val videoInfo = item.video
        if (videoInfo == null) {
            return
        }
        val viewHolder = holder as RecyclerViewBinder.BinderViewHolder
        val tvDuration = viewHolder.getView<TextView>(R.id.abj)
        val llDuration = viewHolder.getView<FrameLayout>(R.id.kw)
        val ivCollection = viewHolder.getView<ImageView>(R.id.p2)
        val tvTitle = viewHolder.getView<TextView>(R.id.ac0)
        tvTitle.text = videoInfo.title
        tvTitle.isVisible = true
        llDuration.isVisible = false
        ivCollection.isVisible = videoInfo.isCollection()
        tvDuration.text = "00:00"
    }

    /**
     * Binds the same fields as updateItem but uses the real duration text, with a fallback to
     * "00:00".
     */
    fun updateItemDetail(
        holder: RecyclerViewBinder.ItemHolder,
        item: VideoListItem,
        position: Int
    ) {
        val videoInfo = item.video
        if (videoInfo == null) {
            return
        }
        val viewHolder = holder as RecyclerViewBinder.BinderViewHolder
        val tvDuration = viewHolder.getView<TextView>(R.id.abj)
        val llDuration = viewHolder.getView<FrameLayout>(R.id.kw)
        val ivCollection = viewHolder.getView<ImageView>(R.id.p2)
        val tvTitle = viewHolder.getView<TextView>(R.id.ac0)
        tvTitle.text = videoInfo.title
        tvTitle.isVisible = true
        llDuration.isVisible = false
        ivCollection.isVisible = videoInfo.isCollection()
        var duration = formatDuration(videoInfo.durationTime)
        // TextUtils.isEmpty treats both null and "" as empty, so either one becomes "00:00". The
        // elvis operator below only satisfies the nullable type.
        if (TextUtils.isEmpty(duration)) {
            duration = "00:00"
        }
        tvDuration.text = duration ?: "00:00"
    }

    fun more(video: VideoInfo, position: Int) {
        EventTracker.getInstance().logEvent(page, "act", "more")
        // Callbacks, in order: the first refreshes this row on success or shows the w1 toast. The
        // second and the last each remove the row by path and reload storage, and the last also
        // shows the settings snackbar anchored to the ff view. The fourth plays the video at this
        // position with autoPlay on.
        videoEditPresenter.showOperationDialog(
            lifecycleScope,
            video,
            page,
            false,
            {
                if (it) {
                    recyclerViewBinding?.refreshItem(position)
                } else {
                    ToastUtils.showResToast(R.string.w1)
                }
            },
            {
                if (it) {
                    // A deleted video leaves this list, and storage is reloaded.
                    vm().removeData(indexOfPath(video.path ?: ""))
                    vm().loadStorage()
                }
            },
            { true },
            { onClickVideoItem(position, null, true) },
            page,
            {
                if (it) {
                    vm().removeData(indexOfPath(video.path ?: ""))
                    SettingSnackbarHelper.showVideoSettingSnackbar(
                        this,
                        requireView().findViewById<ConstraintLayout>(R.id.ff)
                    )
                    vm().loadStorage()
                }
            }
        )
    }

    /**
     * Binds each grid cell. It keeps the owning fragment for its context and for the calls that
     * the click and update callbacks receive.
     */
    class MediaItemBinder(val owner: MediaManagerFragment) : RecyclerViewBinder.ItemDataBinder<VideoListItem> {
        override fun bind(
            recyclerView: RecyclerView?,
            holder: RecyclerViewBinder.ItemHolder?,
            item: VideoListItem,
            position: Int
        ) {
            // Rows without a video return before any view of the cell is touched.
            val moreView = item.video
            if (moreView == null) {
                return
            }

            val videoThumbnail = holder?.getView<ImageView>(R.id.p5)
            val dataBinder = holder as RecyclerViewBinder.BinderViewHolder

            // Hides the r9 and ivIcon images for every cell in this grid.
            dataBinder.getView<ImageView>(R.id.r9)?.apply {
                isVisible = false
            }

            dataBinder.getView<ImageView>(R.id.ivIcon)?.apply {
                isVisible = false
            }

            dataBinder.getView<ImageView>(R.id.ivIcon)?.apply {
                isVisible = false
            }

            // The cell's progress bar uses the colorAccent skin color.
            dataBinder.getView<ProgressBar>(R.id.yw)?.apply {
                this.progressDrawable =
                    DrawableUtils.createProgressDrawable(
                        0,
                        0,
                        0,
                        0,
                        SkinResources.getSkinColor(owner.requireContext(), R.color.colorAccent),
                        0
                    )
            }

            // Sets equal left and right padding from the a02 dimension and keeps the top and
            // bottom padding unchanged.
            val padding = owner.requireContext().resources
                .getDimensionPixelSize(R.dimen.a02)

            dataBinder.itemView.let {
                it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
            }

            // Loads the thumbnail into the p5 view, which onClickVideoItem later passes to the
            // player.
            VideoThumbnailLoader.loadThumbnail(
                moreView,
                videoThumbnail
            )

            val tvTitle = dataBinder.getView<View>(R.id.ac0)
            // The detail load runs asynchronously against the title view. Its callback receives
            // this binder, the holder, the item and the position.
            UiVideoHelper.loadVideoDetailAsync(
                moreView,
                tvTitle,
                MediaItemUpdateCallback(this, dataBinder, item, position)
            )

            val videoMenu = dataBinder.getView<View>(R.id.pp)
            // The menu button uses a safe click listener and passes the video and position to
            // MediaItemMoreClickAction.
            videoMenu.setOnSafeClickListener(action = MediaItemMoreClickAction(this, moreView, position))
        }
    }
}
