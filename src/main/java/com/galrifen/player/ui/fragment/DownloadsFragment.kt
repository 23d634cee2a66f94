/*
 * Shows the download manager screen. A RecyclerView bound to DownloadViewModel lists task rows,
 * title rows and ad rows, and the toolbar switches between a normal set of icons and an edit,
 * multi-select set. Row binding, clicks, back presses and the toolbar all read the view model's
 * isEdit flag, so entering or leaving edit mode changes how every one of them behaves. The
 * textState and iconState maps, keyed by task state strings, supply the labels and toggle icons
 * for unfinished tasks. onCreate must assign castDeviceController before initView runs, and
 * initView must call updateEditStatus before any code touches the toolbar icon fields.
 */
package com.galrifen.player.ui.fragment

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.base.utils.CommonUtils as TaskFileUtils
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.model.NetworkMonitor as NetworkState
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.publish.TaskParam
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.player.AppConstants
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.bean.ui.UiDownload
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.CommonDialog
import com.galrifen.player.ui.dialog.DownloadMoreDialog
import com.galrifen.player.ui.viewmodel.DownloadViewModel
import com.galrifen.player.ui.widget.CoverView
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.ui.widget.SkinColorFilterTipImageView
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.player.ui.widget.SpeedUpCountdownView
import com.galrifen.player.utils.EAC3SupportUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.StorageUtils
import com.galrifen.player.utils.ext.cacheSpeed
import com.galrifen.player.utils.ext.createDownloadSpeedUp
import com.galrifen.player.utils.ext.getFragment
import com.galrifen.player.utils.ext.getSpeedUpRewardKey
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.player.utils.ext.setExtra
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.tv.listener.CastConnectListener
import com.galrifen.tv.listener.CastController
import com.galrifen.tv.listener.CastDeviceChangeListener
import com.galrifen.tv.model.CastDeviceModel
import com.veltetor.videoplaymd.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadsFragment : BaseTitleVMFragment<DownloadViewModel>(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreate and possibly a CastPluginLoader.NoOpCastController at first; initView
     * swaps in the controller returned once "download_cast_plugin_success" emits. onDestroyView
     * unregisters from whichever controller is current at that moment.
     */
    private lateinit var castDeviceController: CastController
    /**
     * Computed once, on first read, which is the speed-up offer text in setupSpeedUp.
     */
    private val speedUpTime by lazy(SpeedUpTimeProvider)

    /**
     * Inflated once in initView with no parent, because setRightViews attaches it to the toolbar
     * only while edit mode is on.
     */
    private lateinit var selectParentView: ViewGroup
    /**
     * Its id is changed to R.id.qn after lookup. Any toggle calls onCheckedChanged, which calls
     * selectAll whatever the new checked state is.
     */
    private lateinit var ivSelectAll: CheckBox
    /**
     * This and the next three icons are created again each time updateEditStatus runs outside edit
     * mode. onTitleRightViewClick tells them apart only by the ids given there.
     */
    private lateinit var ivPrivacy: SkinColorFilterTipImageView
    private lateinit var ivCast: SkinColorPrimaryImageView
    private lateinit var ivAdd: SkinColorFilterImageView
    private lateinit var ivSetting: SkinColorFilterImageView
    /**
     * onBackPressed dismisses this dialog first and clears the field, before edit mode is
     * considered.
     */
    var downloadMoreWindow: DownloadMoreDialog? = null
    /**
     * Read from the "from" argument, or "" when it is missing. It goes into analytics and is the
     * source passed to openDownload when no cast device is connected.
     */
    lateinit var from: String
    var stateLayoutContainer: PlaceholderStateView? = null

    /**
     * Keyed by TaskInfo.state strings such as "PAUSE" and "merge". getErrorText falls back to this
     * map, and a state with no entry yields null.
     */
    private val textState = mutableMapOf<String, String>()
    /**
     * A value of 0 means no toggle icon, so "PENDING" and "merge" rows hide it. A state with no
     * entry, such as "START", also hides it.
     */
    private val iconState = mutableMapOf<String, Int>()

    /**
     * Swaps two drawables depending on dark mode. In dark mode true gives u4 and false gives l4,
     * and in light mode the mapping is reversed. updateEditStatus passes selectCount() > 0.
     */
    fun deleteImage(isTab: Boolean): Int {
        return if (SkinManager.isDarkMode())
            if (isTab) R.drawable.u4 else R.drawable.l4
        else
            if (isTab) R.drawable.l4 else R.drawable.u4
    }

    /**
     * Runs at construction, before the fragment has a context, so strings come from
     * QuantumApplication.instance, and the !! throws if that is still null. The WAIT_NETWORK label
     * is chosen from connectivity at this moment only and is not refreshed later.
     */
    init {
        val application = QuantumApplication.instance!!
        textState["PAUSE"] = application.resources.getString(R.string.v0)
        textState["PENDING"] = application.resources.getString(R.string.a59)
        textState["RETRY"] = application.resources.getString(R.string.w_)
        textState["WAIT_NETWORK"] =
            application.resources.getString(if (NetworkState.isConnected()) R.string.aeq else R.string.a58)
        textState["ERROR"] = application.resources.getString(R.string.i3)
        textState["merge"] = application.resources.getString(R.string.a9m)
        iconState["PAUSE"] = R.drawable.rs
        iconState["PENDING"] = 0
        iconState["merge"] = 0
        iconState["RETRY"] = R.drawable.rt
        iconState["WAIT_NETWORK"] = R.drawable.rr
        iconState["ERROR"] = R.drawable.rr
    }

    companion object {
        /**
         * Builds the bundle whose "from" key initView reads back.
         */
        fun createArguments(from: String) = Bundle().apply { putString("from", from) }
    }

    override fun getContentLayoutId() = R.layout.en

    /**
     * Restores the determinate look, the background colour and the R.dimen.r2 height. Rows are
     * recycled, so a bar left indeterminate and transparent by a "PENDING" or "merge" row would
     * otherwise keep that look.
     */
    private fun defaultStyleProgress(progress: ProgressBar) {
        progress.isIndeterminate = false
        progress.setBackgroundColor(SkinResources.getColor(requireContext(),
            R.color.bg_progress))
        val layoutParams = progress.layoutParams
        layoutParams.height = requireContext().resources.getDimensionPixelOffset(R.dimen.r2)
        progress.layoutParams = layoutParams
    }

    /**
     * FrameLayout ke and ConstraintLayout ag9 get listener indexes 0 and 1. updateEditStatus shows
     * ke only in edit mode and ag9 only outside it.
     */
    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<FrameLayout>(R.id.ke)
            .setOnClickListener(ActionClickListener(0, this))
        requireView().findViewById<ConstraintLayout>(R.id.ag9)
            .setOnClickListener(ActionClickListener(1, this))
    }

    /**
     * Sets up the list, the empty state, the toolbar, cast and privacy icons, and the storage
     * meter. Every view-model binding here is tied to this fragment or its view lifecycle owner.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EAC3SupportUtils.canDecodeEac3()
        val constraintLayout = requireView().findViewById<ConstraintLayout>(R.id.a0t)
        // Index 0 puts the inflated layout before every existing child of the ConstraintLayout, so
        // it is drawn beneath them.
        constraintLayout.addView(layoutInflater.inflate(R.layout.h5, constraintLayout, false), 0)
        from = requireArguments().getString("from") ?: ""
        selectParentView = layoutInflater.inflate(R.layout.gj, null, false) as ViewGroup
        ivSelectAll = selectParentView.findViewById(R.id.ej)
        ivSelectAll.setOnCheckedChangeListener(this@DownloadsFragment)
        ivSelectAll.id = R.id.qn
        EventTracker.getInstance().logEvent("enter_download_manager", "from", from)
        EventTracker.getInstance().logEvent("page_view", "page", "download_home")
        // Must run before the cast and privacy code below, because it creates ivCast and
        // ivPrivacy. Reading an unassigned lateinit field would throw.
        updateEditStatus()
        val context = requireContext()
        val recyclerView: RecyclerView = requireView().findViewById(R.id.zu)
        val placeholderStateView: PlaceholderStateView = PlaceholderStateView(context, recyclerView)
        stateLayoutContainer = placeholderStateView
        placeholderStateView.emptyIconRes = R.drawable.empty
        placeholderStateView.emptyMessage = getString(R.string.oi)
        placeholderStateView.showEmpty(false)
        placeholderStateView.centerContent()
        placeholderStateView.showAction = true
        placeholderStateView.actionMessage = "Go to download"
        // The empty-state action logs the event, pops back to home, then switches MainFragment to
        // the AppConstants.ShareLinkProvider.typeAudio page if MainActivity holds one.
        placeholderStateView.setClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.getInstance().logEventPairs(
                    "download_manager_action",
                    "from", "download_manager",
                    "act", "go_to_download"
                )
                this@DownloadsFragment.findNavController().navigateSafe(R.id.action_pop_to_home)
                (requireActivity() as MainActivity?)?.getFragment(MainFragment::class.java)?.apply {
                    changePage(AppConstants.ShareLinkProvider.typeAudio)
                }
            }
        })
        // Registers three item layouts, each paired with an ItemTypeFilter: task rows, plain title
        // rows and special ad rows. Each UiDownload is bound through the binder whose filter it
        // matches.
        val builder = RecyclerViewBinder.Builder()
        builder.recyclerView = requireView().findViewById(R.id.zu)
        builder.owner = viewLifecycleOwner
        builder.register(
            R.layout.ah,
            null,
            RecyclerViewBinder.ItemDataBinder<UiDownload> { _, dataBinder, data, _ ->
                initDownloadTaskView(data, dataBinder)
            },
            ItemTypeFilter.TASK_TYPE
        )
        builder.register(
            R.layout.ak,
            null,
            RecyclerViewBinder.ItemDataBinder<UiDownload> { _, dataBinder, data, position ->
                initTitleView(data, dataBinder, position)
            },
            ItemTypeFilter.PLAIN_TYPE
        )
        builder.register(
            R.layout.a8,
            null,
            RecyclerViewBinder.ItemDataBinder<UiDownload> { _, dataBinder, data, _ ->
                initAdItemView(data, dataBinder)
            },
            ItemTypeFilter.SPECIAL_TYPE
        )
        // In edit mode it returns false and does nothing. Otherwise it enters edit mode, selects
        // the pressed task and returns true to report the press as handled.
        builder.itemLongClickListener = object : RecyclerViewBinder.OnItemLongClickListener<Any> {
            override fun onItemLongClick(view: View?, item: Any?, position: Int): Boolean {
                val data = item as UiDownload
                if (vm().isEdit) {
                    return false
                }
                EventTracker.getInstance().logEventPairs(
                    "download_manager_action",
                    "from", "download_manager",
                    "act", "longpress"
                )
                vm().edit()
                vm().selectTask(data.taskInfo?.taskKey)
                return true
            }
        }
        builder.itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
            override fun onItemClick(view: View, item: Any?, position: Int) {
                itemClick(item as UiDownload, view)
            }
        }
        builder.diffCallback = DownloadItemDiffCallback()
        val recyclerViewBinding = builder.build()
        // The list content comes from the view model under the "download_list_data" key, and the
        // diff callback above decides which rows rebind.
        vm().bind("download_list_data", recyclerViewBinding)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // These four event names are routed to DownloadsEventHandler with indexes 0 to 3, all
        // bound to this fragment.
        vm().bindVmEventHandler(this, "no_empty", DownloadsEventHandler(0, this))
        vm().bindVmEventHandler(this, "data_empty", DownloadsEventHandler(1, this))
        vm().bindVmEventHandler(this, "event_edit_status", DownloadsEventHandler(2, this))
        vm().bindVmEventHandler(this, "event_select_update", DownloadsEventHandler(3, this))
        vm().observeDownloadData(this)

        // onCreate has already assigned castDeviceController, so this check sees either the real
        // controller or the no-op one.
        if (castDeviceController !is CastPluginLoader.NoOpCastController) {
            initCastDeviceController()
        } else {
            // the cast plugin is loaded later; pick up the real controller once it is ready
            com.google.android.material.internal.c.get("download_cast_plugin_success").observe(this, Observer<Any> {
                castDeviceController =
                    CastPluginLoader.getCastDeviceController(requireContext())
                initCastDeviceController()
            })
            // The cast icon stays hidden until the plugin success emission registers the real
            // controller.
            ivCast.visibility = View.GONE
        }

        // The stored count sets the badge right away. Later emissions update it, and they also
        // shake the icon, but only when the new count is above 0.
        var privacyFileCount = AudioPreferences.getInt2("download_privacy_file_count", 0)
        initPrivacyIcon(privacyFileCount)
        com.google.android.material.internal.c.get(
            "download_privacy_file_count",
            Int::class.java
        )
            .observe(this, Observer<Any> {
                privacyFileCount = it as Int
                if (privacyFileCount > 0) {
                    // The arguments shrink the icon to 0.9 and return it to 1.0 while rotating it
                    // ±30 degrees over 2000 ms.
                    startShakeByPropertyAnim(ivPrivacy, 0.9F, 1.0F, 30F, 2000L)
                }
                initPrivacyIcon(privacyFileCount)
            })
        // Storage sizes are read on the IO dispatcher. The coroutine is tied to the view lifecycle
        // owner and is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The totals add the external storage entry to every volume returned by
            // getStorageList.
            val storageEntry = StorageUtils.getExternalStorage()
            val storageList = StorageUtils.getStorageList()
            var totalSize = storageEntry.totalSpace
            var totalUsedSize = storageEntry.usedSpace
            for (item in storageList) {
                totalSize += item.totalSpace
                totalUsedSize += item.usedSpace
            }
            // calc percent
            val percent = (totalUsedSize / totalSize * 100).toInt()
            // update UI
            withContext(Dispatchers.Main) {
                requireView().findViewById<ProgressBar>(R.id.ahd).progress = percent
                requireView().findViewById<TextView>(R.id.ab9).text =
                    "Used ${StorageUtils.formatSize(
                        totalUsedSize,
                        "#.#"
                    )} /${StorageUtils.formatSize(totalSize, "#.#")}"
            }
        }
    }


    /**
     * Height and visibility are reset on every bind, so a recycled holder always shows the ad at
     * its content height.
     */
    fun initAdItemView(data: UiDownload, viewHolder: RecyclerViewBinder.ItemHolder) {
        (viewHolder as RecyclerViewBinder.BinderViewHolder).itemView.run {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            visibility = View.VISIBLE
        }
        viewHolder.getView<SkinNativeAdView>(R.id.wp)?.run {
            this.from = "download_list_native"
            setupAd(data.adData)
            setOnAdActionListener(object : NativeAdView.NativeAdActionListener {
                // isClosed is ignored, so any ad action removes the ad item from the view model's
                // list.
                override fun onAction(isClosed: Boolean) {
                    vm().removeAdItem()
                }
            })
        }
    }

    /**
     * Does nothing when the item has no title or when the holder lacks any of the three title
     * views. The row's top padding is R.dimen.a3x for position 0 and R.dimen.p_ for every other
     * position.
     */
    fun initTitleView(
        data: UiDownload,
        viewHolder: RecyclerViewBinder.ItemHolder,
        position: Int
    ) {
        val dataTitle = data.title ?: return
        val title = dataTitle.title
        val holder = viewHolder as RecyclerViewBinder.BinderViewHolder
        if (holder.getView<View>(R.id.abn) == null || holder.getView<View>(R.id.a8r) == null || holder.getView<View>(
                R.id.u7
            ) == null
        ) {
            return
        }
        // title_layout and paddingLayout are the same R.id.u7 view, so the padding update keeps
        // its own left, right and bottom values.
        val title_title: TextView = holder.getView(R.id.abn)
        title_title.text = title
        val title_detail: TextView = holder.getView(R.id.a8r)
        title_detail.text = "${dataTitle.count}"
        val title_layout: LinearLayout = holder.getView(R.id.u7)
        val marginTop =
            if (position == 0) resources.getDimensionPixelSize(R.dimen.a3x) else resources.getDimensionPixelSize(
                R.dimen.p_
            )
        val paddingLayout: LinearLayout = holder.getView(R.id.u7)
        paddingLayout.setPadding(
            title_layout.paddingLeft,
            marginTop,
            title_layout.paddingRight,
            title_layout.paddingBottom
        )
    }

    /**
     * Binds one task row from data.taskInfo. It sets the selection checkbox, the cover, and either
     * the finished-file summary or the progress panel, then the speed-up strip. Missing checkbox,
     * tvVideoBg or tvVideoDuration views end the bind early, and setupSpeedUp is skipped in that
     * case as well.
     */
    @SuppressLint("SetTextI18n")
    fun initDownloadTaskView(
        data: UiDownload,
        viewHolder: RecyclerViewBinder.ItemHolder
    ) {
        val holder = viewHolder as RecyclerViewBinder.BinderViewHolder
        val covertView = holder.getView<CoverView>(R.id.ka)
        val checkBox: CheckBox? = holder.getView(R.id.qm)
        val moreItemView = holder.getView<ImageView>(R.id.pp)
        val tvVideoBg: ImageView? = holder.getView(R.id.akc)
        val tvVideoDuration: TextView? = holder.getView(R.id.as8)
        if ((checkBox == null) || (tvVideoBg == null) || (tvVideoDuration == null)) {
            return
        }

        val fromColor = resources.getColor(R.color.b2)
        val radius = DimensionUtils.dpToPxInt(2)
        // The tvVideoBg background is rebuilt on every bind as a 2 dp rounded rectangle in
        // R.color.b2.
        tvVideoBg.background = GradientDrawable().run {
            setColor(fromColor)
            shape = GradientDrawable.RECTANGLE
            if (radius != 0) cornerRadius = radius.toFloat()
            this
        }

        val taskInfo = data.taskInfo
        if (taskInfo != null) {
            val url = taskInfo.url.url
            val type = taskInfo.mimeType
            // an m3u8 url or an HLS playlist content type
            val isVideo = url.endsWith(".m3u8") ||
                    HlsTags.playlistMimeTypes.any {
                        type.lowercase(Locale.getDefault()).contains(it.lowercase(Locale.getDefault()))
                    }

            // The listener is removed before isChecked is set. Otherwise restoring a recycled
            // row's checked state would call selectTask as if the user had tapped it.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = data.isSelect ?: false
            // This listener also fires when itemClick flips the checkbox in edit mode, so taps on
            // the row and on the box select the task the same way.
            checkBox.setOnCheckedChangeListener { _, _ ->
                vm().selectTask(data.taskInfo?.taskKey, false)
            }

            // The background and duration views appear only when b.isPrivateTask(taskInfo) returns
            // true.
            val enableVideoTai = com.didiglobal.booster.instrument.sharedpreferences.io.b.isPrivateTask(taskInfo)
            tvVideoBg.visibility = if (enableVideoTai) View.VISIBLE else View.GONE
            tvVideoDuration.visibility = if (enableVideoTai) View.VISIBLE else View.GONE

            // In edit mode the checkbox replaces the more button, and outside it the reverse.
            if (vm().isEdit) {
                checkBox.visibility = View.VISIBLE
                moreItemView.visibility = View.GONE
            } else {
                checkBox.visibility = View.GONE
                moreItemView.visibility = View.VISIBLE
            }

            holder.getView<ConstraintLayout>(R.id.ff).run {
                // A "SUCCESS" task whose folder from TaskFileUtils.getTaskDirPath no longer exists
                // is shown at half opacity.
                alpha =
                    if (taskInfo.state == "SUCCESS" && !File(TaskFileUtils.getTaskDirPath(taskInfo)).exists()) {
                        0.5f
                    } else {
                        1.0f
                    }
            }

            holder.getView<TextView>(R.id.abn).text = taskInfo.fileName
            // The more button and the cover receive the same task, fragment, data, holder and
            // views. Only the cover listener also gets isVideo.
            moreItemView.setOnClickListener(
                MoreClickListener(
                    taskInfo,
                    this,
                    checkBox,
                    data,
                    tvVideoBg,
                    tvVideoDuration,
                    moreItemView,
                    holder,
                    covertView
                )
            )

            covertView.setOnClickListener(
                ItemClickListener(
                    taskInfo,
                    isVideo,
                    this,
                    checkBox,
                    data,
                    tvVideoBg,
                    tvVideoDuration,
                    moreItemView,
                    holder,
                    covertView
                )
            )

            com.didiglobal.booster.instrument.c.logDebug(
                TAG,
                "initDownloadTaskView url ${data.taskInfo?.url?.url} data.taskInfo?.state = ${data.taskInfo?.state}"
            )

            // Finished tasks hide the progress panel and show a "size | TYPE | yyyy-MM-dd" summary
            // instead.
            if (taskInfo.state == "SUCCESS") {
                val llProgress: LinearLayout = holder.getView(R.id.t5)
                llProgress.visibility = View.GONE
                val storageTip: TextView = holder.getView(R.id.a9f)
                storageTip.visibility = View.VISIBLE
                val size = FileUtils.formatFileSize(taskInfo.contentLength)
                var fileType = com.didiglobal.booster.instrument.sharedpreferences.io.b.getMimeType(taskInfo)
                // For "video/mp4" the type becomes "MP4". A MIME type without a slash is kept as
                // it is, without upper-casing.
                val slashIndex = fileType.indexOf("/")
                if (slashIndex >= 0) {
                    fileType = fileType.substring(slashIndex + 1).uppercase(Locale.getDefault())
                }
                val tipStr = "$size | $fileType | ${
                    SimpleDateFormat("yyyy-MM-dd").format(
                        Date(taskInfo.updateTime)
                    )
                }"
                var tipSpanned: CharSequence = tipStr
                // For error code 10013 the summary is prefixed with R.string.jk in red on its own
                // line.
                if (taskInfo.errorInfo?.code == 10013) {
                    tipSpanned = Html.fromHtml(
                        "<font color='#ea3f40'>${resources.getString(R.string.jk)}</font><br/>$tipStr"
                    )
                }
                storageTip.text = tipSpanned

                covertView.setResource(
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.getMimeType(taskInfo),
                    taskInfo,
                    null
                )

            } else {
                // Unfinished tasks show the cover label only when they are not video.
                covertView.setResource(
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.getMimeType(taskInfo),
                    taskInfo,
                    null,
                    showLabel = !isVideo
                )
                val progressBar: ProgressBar = holder.getView(R.id.yw)
                // The progress drawable is rebuilt on every bind, so it follows the current skin's
                // accent colour.
                progressBar.progressDrawable = DrawableUtils.createProgressDrawable(
                    0x66FFFFFF, 0, 0, 0,
                    SkinResources.getColor(mContext, R.color.colorAccent), 0
                )

                val llProgress: LinearLayout = holder.getView(R.id.t5)
                llProgress.visibility = View.VISIBLE

                val storageTip: TextView = holder.getView(R.id.a9f)
                storageTip.visibility = View.GONE

                val mProgressBar: ProgressBar = holder.getView(R.id.yw)
                // Only running tasks show a percentage. For example, progress 250 of contentLength
                // 1000 gives 25. Because the division is in Float, a 0 length gives NaN, which
                // becomes 0, when progress is 0, and Int.MAX_VALUE, which ProgressBar clamps to
                // its max, when progress is above 0.
                if (taskInfo.state == "START") {
                    mProgressBar.setProgress(
                        ((taskInfo.progress.toFloat() / taskInfo.contentLength) * 100).toInt()
                    )
                    defaultStyleProgress(mProgressBar)
                    holder.getView<View>(R.id.tm).visibility = View.VISIBLE
                    holder.getView<View>(R.id.t_).visibility = View.GONE
                    val writeSpeedView: TextView = holder.getView(R.id.ab2)
                    // With an empty extra the row shows speed and hides the R.id.asl view.
                    // Otherwise it shows tag in place of speed and "+extra" in R.id.asl.
                    if (taskInfo.extra.isEmpty()) {
                        writeSpeedView.text = taskInfo.speed
                        holder.getView<TextView>(R.id.asl).visibility = View.GONE
                    } else {
                        writeSpeedView.text = taskInfo.tag
                        holder.getView<TextView>(R.id.asl).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.asl).text = "+${taskInfo.extra}"
                    }
                    val taskTip: TextView = holder.getView(R.id.a8v)
                    val builder = StringBuilder()
                    // Video rows print progress and contentLength as raw numbers, while other rows
                    // format both as file sizes.
                    if (isVideo) {
                        builder.append(taskInfo.progress).append('/').append(taskInfo.contentLength)
                    } else {
                        builder.append(FileUtils.formatProgressSize(taskInfo.progress)).append('/')
                            .append(FileUtils.formatFileSize(taskInfo.contentLength))
                    }
                    taskTip.text = builder.toString()
                } else {
                    // Every state other than "SUCCESS" and "START" shows the R.id.t_ panel with
                    // the state or error text from getErrorText.
                    holder.getView<View>(R.id.tm).visibility = View.GONE
                    holder.getView<View>(R.id.t_).visibility = View.VISIBLE
                    val taskTip: TextView = holder.getView(R.id.a9m)
                    taskTip.text = getErrorText(taskInfo)
                    // "PENDING" and "merge" get an indeterminate, transparent, wrap-height bar.
                    // Every other state goes back through defaultStyleProgress, which undoes this
                    // on recycled rows.
                    if ((taskInfo.state == "PENDING") || (taskInfo.state == "merge")) {
                        mProgressBar.isIndeterminate = true
                        mProgressBar.setBackgroundColor(Color.TRANSPARENT)
                        mProgressBar.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT

                        taskTip.setTextColor(requireContext().resources.getColor(R.color.textColorPrimaryDark))
                    } else {
                        defaultStyleProgress(mProgressBar)
                        taskTip.setTextColor(requireContext().resources.getColor(R.color.dk))
                    }

                    val toggle: ImageView = holder.getView(R.id.pa)
                    val icon = iconState[taskInfo.state]
                    if (icon != null && icon != 0) {
                        toggle.setImageResource(icon)
                        toggle.visibility = View.VISIBLE
                    } else {
                        toggle.visibility = View.GONE
                    }
                }
            }
            // Cleared once the row has been bound from this task's current values.
            taskInfo.dirty = false
        }
        // Runs even when taskInfo is null, and in that case it hides the speed-up strip.
        setupSpeedUp(data, holder)
    }

    /**
     * The strip is shown only for a non-null task whose state is not "SUCCESS", "RETRY" or
     * "ERROR", whose lengthKnown is non-zero, and whose reward key from data.extHelper passes
     * b.isNotNull. A "PAUSE" task that meets the other tests is therefore shown.
     */
    private fun setupSpeedUp(data: UiDownload, holder: RecyclerViewBinder.ItemHolder) {
        val taskInfo = data.taskInfo
        val isDownloadingTask = taskInfo?.let {
            !listOf("SUCCESS", "RETRY", "ERROR")
                .contains(it.state)
                    && it.lengthKnown != 0
                    && com.didiglobal.booster.instrument.sharedpreferences.io.b.isNotNull(
                data.extHelper?.getSpeedUpRewardKey()
            )
        } ?: false
        if (taskInfo != null && isDownloadingTask) {
            vm().logSpeedUpButtonShowIfNeed(data)
            holder as RecyclerViewBinder.BinderViewHolder
            val speedUpTV = holder.getView<TextView>(R.id.att)
            val speedUpCountDown =
                holder.getView<SpeedUpCountdownView>(R.id.acb)

            val speedUpState = holder.getView<TextView>(R.id.ats)
            holder.getView<View>(R.id.aln).apply {
                visibility = View.VISIBLE
            }
            // A positive leftTime shows the running countdown from reserved and leftTime.
            // Otherwise the row offers a speed-up for speedUpTime.
            if (taskInfo.leftTime > 0) {
                speedUpTV.setText(R.string.abw)
                speedUpState.setText(R.string.a5)
                speedUpCountDown.visibility = View.VISIBLE
                speedUpCountDown.setTime(taskInfo.reserved, taskInfo.leftTime)
            } else {
                speedUpTV.text = getString(R.string.abv, speedUpTime)
                speedUpState.setText(R.string.abt)
                speedUpCountDown.visibility = View.GONE
            }
            val speedUpItem = holder.getView<View>(R.id.ag0)
            // The click handler is a SpeedUpAction built from this row's task, data and holder, so
            // it acts on the task shown at bind time.
            com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(
                speedUpItem,
                0,
                SpeedUpAction(taskInfo, this, data, holder),
                1
            )
        } else {
            holder as RecyclerViewBinder.BinderViewHolder

            holder.getView<View>(R.id.aln).visibility = View.GONE
        }
    }


    /**
     * In edit mode a tap only flips the row's checkbox, which selects the task through its
     * listener. Outside edit mode, items whose type is not 1, and items with no task, are ignored.
     */
    fun itemClick(item: UiDownload, view: View) {
        if (vm().isEdit) {
            val ivSelected = view.findViewById<CheckBox>(R.id.qm)
            if (ivSelected != null) {
                ivSelected.isChecked = !ivSelected.isChecked
            }
            return
        }
        val data: UiDownload = item
        if (data.type != 1) {
            return
        }
        val taskInfo: TaskInfo = data.taskInfo ?: return
        if ("SUCCESS" == taskInfo.state) {
            // A finished task with error code 10013 shows a CommonDialog wired to
            // StartDownloadAction instead of opening. The second button's text is R.string.qq when
            // b.getFileType(...) returns 1001 and R.string.pv otherwise.
            taskInfo.errorInfo?.code?.takeIf {
                it == 10013
            }?.run {
                CommonDialog(
                    requireContext(),
                    resources.getString(R.string.au),
                    resources.getString(R.string.jl),
                    resources.getString(R.string.ej),
                    resources.getString(
                        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(
                                com.didiglobal.booster.instrument.sharedpreferences.io.b.getMimeType(taskInfo)
                            ) == 1001
                        )
                            R.string.qq
                        else
                            R.string.pv
                    ),
                    null,
                    StartDownloadAction(taskInfo, this@DownloadsFragment, view)
                ).show()
                return
            }

            // Opens the finished file using the cover image view. The source is "download" while a
            // cast device is connected and from otherwise.
            com.didiglobal.booster.instrument.sharedpreferences.io.b.openDownload(
                taskInfo,
                requireContext(),
                vm().viewModelScope,
                this@DownloadsFragment,
                view.findViewById<CoverView>(R.id.ka).coverImageView,
                CastPluginLoader.getCastDeviceController(requireContext())
                    .run {
                        return@run if (isConnectedDevice())
                            "download"
                        else
                            from
                    }
            )
        } else if (("ERROR" == taskInfo.state) || ("PAUSE" == taskInfo.state)) {
            DownloadManager.instance.startTask(taskInfo.taskKey)
            EventTracker.getInstance().logEventPairs(
                "download_manager_action",
                "from", "download_manager",
                "act", "resume"
            )
        } else {
            DownloadManager.instance.pauseTask(taskInfo.taskKey)
            EventTracker.getInstance().logEventPairs(
                "download_manager_action",
                "from", "download_manager",
                "act", "pause"
            )
        }
    }

    /**
     * For "ERROR", a code in 20400..20499 returns R.string.lv and code 10012 returns R.string.pg.
     * Everything else falls back to textState, which returns null for a state it has no entry for.
     */
    private fun getErrorText(taskInfo: TaskInfo): String? {
        if ("ERROR" == taskInfo.state) {
            taskInfo.errorInfo?.apply {
                if (this.code in 20400..20499) {
                    return getString(R.string.lv)
                }
                if (taskInfo.errorInfo?.code == 10012) {
                    return getString(R.string.pg)
                }
            }
        }
        return textState[taskInfo.state]
    }


    /**
     * Back handling comes in three steps: an open more dialog is closed, then edit mode is left,
     * and only then is the press passed to the base class.
     */
    override fun onBackPressed() {
        downloadMoreWindow?.let {
            if (it.isShowing) {
                it.dismiss()
                downloadMoreWindow = null
                return
            }
        }
        if (vm().isEdit) {
            vm().exitEdit()
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Rebuilds the toolbar for the view model's current mode. Edit mode shows a "0/<task count>"
     * title, the select-all view and a delete icon chosen by deleteImage. Normal mode creates
     * fresh icon views, so the cast listeners, which read ivCast, act on the newest view.
     */
    fun updateEditStatus() {
        if (vm().isEdit) {
            toolBar.setTitle("0/${vm().taskCount()}")
            toolBar.setTitleGravity(Gravity.CENTER)
            toolBar.setLeftIconResource(R.drawable.tp)
            toolBar.setRightViews(selectParentView)
            requireView().findViewById<FrameLayout>(R.id.ke).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.ag9).visibility = View.GONE

            requireView().findViewById<SkinColorFilterImageView>(R.id.p6)
                .apply {
                    setImageResource(deleteImage(vm().selectCount() > 0))
                }

        } else {
            toolBar.setTitle(resources.getString(R.string.ha))
            toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)

            ivPrivacy = SkinColorFilterTipImageView(requireContext()).apply {
                this.id = R.id.akl
                setImageResource(R.drawable.a1c)
            }
            ivCast = SkinColorPrimaryImageView(requireContext()).apply {
                this.id = R.id.qr
                setImageResource(R.drawable.w7)
            }
            ivAdd = SkinColorFilterImageView(requireContext()).apply {
                this.id = View.generateViewId()
                setImageResource(R.drawable.wm)
            }
            ivSetting = SkinColorFilterImageView(requireContext()).apply {
                this.id = View.generateViewId()
                setImageResource(R.drawable.wq)
            }


            toolBar.setRightViews(
                ivCast,
                ivPrivacy,
                ivAdd,
                ivSetting
            )


            toolBar.setLeftIconResource(R.drawable.ul)
            requireView().findViewById<FrameLayout>(R.id.ke).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.ag9).visibility = View.VISIBLE

            // Outside edit mode the cast icon is shown only when a real controller already reports
            // at least one device.
            if (castDeviceController !is CastPluginLoader.NoOpCastController) {
                ivCast.visibility =
                    if (castDeviceController.getCastDeviceList().isNotEmpty()) View.VISIBLE else View.GONE
            } else {
                ivCast.visibility = View.GONE
            }
        }
    }

    /**
     * Matching is by view id. That is why each right view gets an id when it is created.
     */
    override fun onTitleRightViewClick(v: View, index: Int) {
        // The ids are read from the current icon fields, so they match the views made by the
        // latest normal-mode updateEditStatus. ivAdd and ivSetting have generated ids that exist
        // only for this comparison.
        when (v.id) {
            ivCast.id -> CastPlayHelper.instance.showCastDeviceList(
                requireContext(),
                from = "download"
            )
            ivPrivacy.id -> {
                EventTracker.getInstance()
                    .logEventPairs("download_manager_action",
                        "from", "download_manager",
                        "act", "click_privacy"
                    )
                PrivacyFragment.navigateToPrivacy(
                    requireActivity() as AppCompatActivity,
                    this@DownloadsFragment.findNavController(),
                    "download"
                )
            }
            ivAdd.id -> {
                handleDownloadsAddress()
            }
            ivSetting.id -> {
                handleDownloadsSetting()
            }

        }
    }

    /**
     * Although reached from the add icon, in edit mode it selects every task instead of
     * navigating.
     */
    private fun handleDownloadsAddress() {
        if (vm().isEdit) {
            vm().selectAll()
            return
        }
        EventTracker.getInstance().logEventPairs("download_manager_action",
            "from", "download_manager",
            "act", "click_add"
        )
        findNavController().navigateSafe(
            R.id.action_downloads_address
        )
    }

    /**
     * Opens the settings screen with "download_setting" as its navigation argument.
     */
    private fun handleDownloadsSetting() {
        EventTracker.getInstance().logEventPairs(
            "download_manager_action",
            "from",
            "download_manager",
            "act",
            "click_setting"
        )
        this@DownloadsFragment.findNavController().navigateSafe(
            R.id.action_downloads_setting,
            DownloadsSettingFragment.getNavigationArgs(
                "download_setting"
            )
        )
    }

    /**
     * The new checked value is ignored, and every toggle just calls selectAll.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        vm().selectAll()
    }

    /**
     * In edit mode the left icon leaves edit mode. Otherwise the press goes to the base class.
     */
    override fun onTitleLeftIconClick() {
        if (vm().isEdit) {
            vm().exitEdit()
        } else {
            super.onTitleLeftIconClick()
        }
    }


    /**
     * Shows the cast icon, and logs an impression, whenever the device list becomes non-empty, and
     * hides the icon when it empties.
     */
    private val onCastDeviceChangeListener = object : CastDeviceChangeListener {
        override fun onDeviceChanged() {
            if (castDeviceController.getCastDeviceList().isNotEmpty()) {
                ivCast.visibility = View.VISIBLE
                EventTracker.getInstance().logEventPairs("cast_action",
                    "from", "homepage",
                    "imp", "cast_icon_show"
                )
            } else {
                ivCast.visibility = View.GONE
            }
        }
    }

    private val onCastConnectListener = object : CastConnectListener {
        override fun onConnected(castDeviceModel: CastDeviceModel) {
            // Connected sets the selected state of the cast icon and disconnected clears it.
            ivCast.isSelected = true
        }

        override fun onDisconnected(castDeviceModel: CastDeviceModel) {
            ivCast.isSelected = false
        }
    }


    /**
     * Registers both listeners and sets the icon's initial visibility. It is called from initView,
     * either directly or after the plugin emission, and onDestroyView removes the same two
     * listeners.
     */
    fun initCastDeviceController() {
        castDeviceController.addOnCastConnectListener(onCastConnectListener)
        castDeviceController.addOnCastDeviceChangeListener(onCastDeviceChangeListener)

        ivCast.visibility =
            if (castDeviceController.getCastDeviceList().isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        castDeviceController.removeOnCastConnectListener(onCastConnectListener)
        castDeviceController.removeOnCastDeviceChangeListener(onCastDeviceChangeListener)
        super.onDestroyView()
    }

    /**
     * onCreate runs before initView, so castDeviceController is always assigned by the time
     * initView checks it. The speed-up observer is tied to the fragment's lifecycle, not the
     * view's.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        castDeviceController =
            CastPluginLoader.getCastDeviceController(requireContext())
        com.google.android.material.internal.c.get("show_speed_up_dialog_if_need",
            TaskParam::class.java).observe(this,
            object : Observer<Any?> {
                override fun onChanged(t: Any?) {
                    val params = t as TaskParam
                    val extraHelper =
                        createDownloadSpeedUp(params.referrer)
                    // The dialog appears only when cacheSpeed() on the helper built from the
                    // task's referrer is above 0, and it is tagged "task_add".
                    if (extraHelper.cacheSpeed() > 0L) {
                        extraHelper.setExtra(from = "task_add")
                        SpeedUpDialogHelper.showDownloadSpeedUpDialog(
                            requireContext(),
                            extraHelper,
                            DownloadSpeedUpCallback(this@DownloadsFragment, params, extraHelper)
                        )
                    }
                }
            })
    }

    /**
     * A count above 0 shows the count as the badge text. Zero or less hides the badge.
     */
    fun initPrivacyIcon(autoPrivacyCount: Int) {
        if (autoPrivacyCount > 0) {
            ivPrivacy.setTipText(autoPrivacyCount.toString())
            ivPrivacy.needTip = true
        } else {
            ivPrivacy.needTip = false
        }
    }

    /**
     * The scale goes from 1 to scaleSmall at 25%, holds scaleLarger from 50% to 75%, and returns
     * to 1. Rotation alternates between -offset and +offset every tenth of the run and ends at 0,
     * so at 2000 ms each swing lasts 200 ms.
     */
    fun startShakeByPropertyAnim(
        v: View?, scaleSmall: Float, scaleLarger: Float,
        offset: Float, duration: Long
    ) {
        val holderScaleXSmall = PropertyValuesHolder.ofKeyframe(
            View.SCALE_X, Keyframe.ofFloat(0.00f, 1.0f),
            Keyframe.ofFloat(.25f, scaleSmall),
            Keyframe.ofFloat(.50f, scaleLarger),
            Keyframe.ofFloat(.75f, scaleLarger),
            Keyframe.ofFloat(1.0f, 1.0f)
        )

        val holderScaleYSmall = PropertyValuesHolder.ofKeyframe(
            View.SCALE_Y, Keyframe.ofFloat(0.00f, 1.0f),
            Keyframe.ofFloat(.25f, scaleSmall),
            Keyframe.ofFloat(.50f, scaleLarger),
            Keyframe.ofFloat(.75f, scaleLarger),
            Keyframe.ofFloat(1.0f, 1.0f)
        )


        val holderRotate = PropertyValuesHolder.ofKeyframe(
            View.ROTATION,
            Keyframe.ofFloat(0.0f, 0.0f),
            Keyframe.ofFloat(0.1f, -offset),
            Keyframe.ofFloat(0.2f, offset),
            Keyframe.ofFloat(0.3f, -offset),
            Keyframe.ofFloat(0.4f, offset),
            Keyframe.ofFloat(0.5f, -offset),
            Keyframe.ofFloat(0.6f, offset),
            Keyframe.ofFloat(0.7f, -offset),
            Keyframe.ofFloat(0.8f, offset),
            Keyframe.ofFloat(0.9f, -offset),
            Keyframe.ofFloat(1.0f, 0.0f)
        )

        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
            v,
            holderScaleXSmall,
            holderScaleYSmall,
            holderRotate
        )
        objectAnimator.duration = duration
        objectAnimator.start()
    }

}
