/*
 * Shows the files of one BT download task as a list, where the user can play, stream, open or
 * select files and switch into an edit mode for batch deletion. initView first reads the task key
 * and origin from the fragment arguments into the view model. It then binds view-model event
 * handlers for the counters, the loading dialog, the select-all state and the edit status, builds
 * the RecyclerView binder, and starts observing list data last. Edit mode lives in the view model:
 * the fragment asks isEdit() on each row bind, click, long press, back press and toolbar tap, and
 * updateEditStatus redraws the toolbar for the current mode. Wherever the select-all CheckBox is
 * set from code, its listener is detached first, so only user taps reach selectAll.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.recyclerviewbinding.diff.DiffCallback
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.UrlProxyParam
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.utils.formatSize
import com.galrifen.pl.base.utils.formatSizeUnits
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.bean.ui.UIBtInfo
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.ui.dialog.BTFileDialog
import com.galrifen.player.ui.dialog.DownloadMoreDialog
import com.galrifen.player.ui.viewmodel.BtDownloadViewModel
import com.galrifen.player.ui.widget.CoverView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.OpenAudioCoroutine
import com.galrifen.player.utils.ext.toMimeType
import java.util.Locale

import kotlinx.coroutines.launch
/**
 * Also serves as the checked-change listener of the select-all box in the toolbar.
 */
class BTDownloadsFragment : BaseTitleVMFragment<BtDownloadViewModel>(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Kept so that a back press can close this popup before anything else; showMore assigns it and
     * onBackPressed clears it after dismissing.
     */
    private var downloadMoreWindow: DownloadMoreDialog? = null
    /**
     * Inflated once in initView and passed to the toolbar as its right view each time edit mode is
     * drawn, so the same select-all box is reused across mode switches.
     */
    private lateinit var selectParentView: ViewGroup
    lateinit var ivSelectAll: CheckBox
    /**
     * Shown and dismissed only by the "_event_loading_view" handler.
     */
    lateinit var loadingDialog: LoadingDialog

    override fun getContentLayoutId() = R.layout.eo

    override fun initView(viewRoot: Bundle?) {
        super.initView(viewRoot)
        toolBar.setSingleLine()
        loadingDialog = LoadingDialog(requireContext(), resources.getString(R.string.lz))
        // requireArguments throws IllegalStateException when the fragment has no arguments bundle;
        // a missing "task_key" or "from" falls back to an empty string.
        vm().setTaskKey(requireArguments().getString("task_key", ""))
        vm().setFrom(requireArguments().getString("from", ""))
        // The payload is ignored; both labels are re-read from the view model's counts each time
        // the event fires.
        vm().bindVmEventHandler(this, "_event_finish_num") { _: Any? ->
            requireView().findViewById<TextView>(R.id.a9g)
                .text = vm().downloadFinishCount().toString()
            requireView().findViewById<TextView>(R.id.a83).text = vm().taskCount().toString()
        }
        // A null or false payload dismisses the dialog, so only an explicit true shows it.
        vm().bindVmEventHandler(this, "_event_loading_view") { isLoading: Boolean? ->
            if (isLoading == true) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }
        // The view model publishes rows under "_download_list_data"; this binder supplies the row
        // layout, the click and long-click handlers and the diff rules used to update the list.
        vm().bind(
            "_download_list_data",
            RecyclerViewBinder.Builder().apply {
                recyclerView = requireView().findViewById(R.id.zu)
                register(R.layout.aj, null, RecyclerViewBinder.ItemDataBinder<UIBtInfo> { _, binder, item, _ ->
                    val holderView = binder as RecyclerViewBinder.DataBinder
                    val boxCheck = holderView.getView<CheckBox>(R.id.qm)
                    val ivMore = holderView.getView<View>(R.id.pp)
                    // The old listener is removed before isChecked is restored, so that binding a
                    // recycled row does not fire the previous item's listener and change the
                    // selection; a listener for this item is attached right after.
                    boxCheck.setOnCheckedChangeListener(null)
                    boxCheck.isChecked = item?.isSelect == true
                    boxCheck.setOnCheckedChangeListener(BtTaskCheckListener(this@BTDownloadsFragment, item))
                    // Edit mode swaps the more button for the checkbox; this is decided at bind
                    // time, so rows only switch mode when they are bound again.
                    if (vm().isEdit()) {
                        boxCheck.visibility = View.VISIBLE
                        ivMore.visibility = View.GONE
                    } else {
                        boxCheck.visibility = View.GONE
                        ivMore.visibility = View.VISIBLE
                    }
                    ivMore.setOnClickListener(BtFileMoreClickListener(this@BTDownloadsFragment, item))
                    // Rows whose btFile is null skip all of the content binding below.
                    val btFile = item.btFile
                    if (btFile != null) {
                        holderView.getView<CoverView>(R.id.ko).setCover(
                            btFile.fileName.toMimeType(),
                            vm().getTaskInfo(),
                            btFile
                        )
                        holderView.setValue(
                            R.id.abn,
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileName(btFile.fileName)
                        )
                        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isDownloaded(btFile)) {
                            holderView.getView<TextView>(R.id.a9f).visibility = View.VISIBLE
                            holderView.getView<View>(R.id.t5).visibility = View.GONE
                            // The subtype after the slash is shown upper-cased, for example
                            // "video/mp4" becomes "MP4"; a MIME string without a slash is shown as
                            // it is.
                            var fileType = btFile.fileName.toMimeType()
                            val index = fileType.indexOf("/")
                            if (index >= 0) {
                                fileType = fileType.substring(index + 1).uppercase(Locale.getDefault())
                            }
                            holderView.setValue(
                                R.id.a9f,
                                "" + formatSize(btFile.readyFileSize) + " | " + fileType
                            )
                        } else {
                            // An unfinished file's status follows the whole task's state: while
                            // the task is "PAUSE", every unfinished row shows the paused view
                            // instead of the progress bar.
                            val taskInfo = vm().getTaskInfo()
                            if (taskInfo?.state == "PAUSE") {
                                holderView.getView<View>(R.id.tm).visibility = View.GONE
                                holderView.getView<View>(R.id.t_).visibility = View.VISIBLE
                            } else {
                                holderView.getView<View>(R.id.tm).visibility = View.VISIBLE
                                holderView.getView<View>(R.id.t_).visibility = View.GONE
                                // The float division keeps the fraction before scaling; for
                                // example 250 of 1000 bytes gives 0.25 × 100 = 25.
                                holderView.getView<ProgressBar>(R.id.yw)
                                    .setProgress(((btFile.readyFileSize.toFloat() / btFile.fileSize) * 100).toInt())
                            }
                            holderView.getView<View>(R.id.t5).visibility = View.VISIBLE
                            holderView.getView<TextView>(R.id.a9f).visibility = View.GONE
                            // The ready size goes through formatSizeUnits and the total through
                            // formatSize, joined by a slash.
                            holderView.setValue(
                                R.id.a8v,
                                "${formatSizeUnits(btFile.readyFileSize)}/${formatSize(btFile.fileSize)}"
                            )
                        }

                    }
                }, null)
                // In edit mode, flipping the row's checkbox fires the listener attached at bind
                // time, so a row tap selects through the same path as a tap on the box itself.
                itemClickListener = RecyclerViewBinder.OnItemClickListener<UIBtInfo> { view, item, _ ->
                    if (vm().isEdit()) {
                        val box = view.findViewById<CheckBox>(R.id.qm)
                        box.isChecked = !box.isChecked
                    } else {
                        // Nothing happens when either the task info or the row's file is missing.
                        val taskInfo = vm().getTaskInfo()
                        if (taskInfo != null) {
                            val btFile = item.btFile
                            if (btFile != null) {
                                val context = requireContext()
                                val scope = vm().viewModelScope
                                val coverImageView = view.findViewById<CoverView>(R.id.ko).getCoverImageView()
                                val from = "download_manager"
                                val fileType = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(
                                    btFile.fileName.toMimeType()
                                )
                                // Files whose type code is 1001 are acted on even while still
                                // downloading; any other type needs isDownloaded to be true,
                                // otherwise only a toast is shown.
                                if (fileType == 1001 || com.didiglobal.booster.instrument.sharedpreferences.io.b.isDownloaded(btFile)) {
                                    if (fileType == 1001) {
                                        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isDownloaded(btFile)) {
                                            // Local playback needs the top activity from
                                            // ActivityStack; when there is none, nothing plays and
                                            // no event is logged.
                                            val activity = ActivityStack.getInstance().topActivity
                                            if (activity != null) {
                                                PlayerHelper.playByNativePath(
                                                    activity,
                                                    listOf(
                                                        CommonUtils.getTaskFilePathFromInfo(
                                                            btFile,
                                                            taskInfo
                                                        )
                                                    ),
                                                    0,
                                                    coverImageView,
                                                    activity.resources.getString(R.string.ha)
                                                )
                                                EventTracker.getInstance()
                                                    .logEventPairs(
                                                        "download_manager_action",
                                                        "from", "download_manager",
                                                        "act", "play", "item_type", "bt"
                                                    )
                                            }
                                        } else {
                                            // Stream the still-downloading file through the download proxy
                                            val url = DownloadManager.getProxyUrl(
                                                taskInfo.type,
                                                UrlProxyParam(
                                                    taskInfo.referrer,
                                                    null,
                                                    btFile.index,
                                                    taskInfo.btHash,
                                                    null,
                                                    false,
                                                    false,
                                                    0L
                                                )
                                            )
                                            // The proxy URL is built from the task's type,
                                            // referrer and btHash and this file's index, and the
                                            // "play_downloading" event keeps this streamed play
                                            // apart from local "play".
                                            PlayerHelper.playNetworkUrl(
                                                context,
                                                url,
                                                btFile.fileName,
                                                "bt_downloading"
                                            )
                                            EventTracker.getInstance()
                                                .logEventPairs("download_manager_action", "from",
                                                    "download_manager",
                                                    "act", "play_downloading", "item_type", "bt")
                                        }
                                    } else if (fileType == 1002) {
                                        // Runs in viewModelScope, so the audio open is cancelled
                                        // when the view model is cleared and not when this view
                                        // goes away.
                                        scope.launch(
                                            block = OpenAudioCoroutine(
                                                CommonUtils.getTaskFilePathFromInfo(btFile, taskInfo),
                                                from,
                                                null
                                            )
                                        )
                                    } else {
                                        // Every other type is handed to openFile with the task
                                        // file path and a MIME type derived from the file name.
                                        com.didiglobal.booster.instrument.sharedpreferences.io.b.openFile(
                                            CommonUtils.getTaskFilePathFromInfo(btFile, taskInfo),
                                            btFile.fileName.toMimeType()
                                        )
                                    }
                                } else {
                                    ToastUtils.showResToast(R.string.jp)
                                }
                            }

                        }
                    }
                }
                // A long press outside edit mode enters edit mode and preselects the pressed file
                // by its index, then returns true to consume the event; in edit mode it returns
                // false so the press is not consumed.
                itemLongClickListener = RecyclerViewBinder.OnItemLongClickListener<UIBtInfo> { _, item, _ ->
                    if (!vm().isEdit()) {
                        item.btFile?.run {
                            vm().edit()
                            vm().selectTask(index)
                        }
                        // True is returned even when btFile is null and edit mode was not entered.
                        true
                    } else {
                        false
                    }
                }
                diffCallback = object : DiffCallback<UIBtInfo>() {
                    override fun areItemsTheSame(
                        oldItem: UIBtInfo,
                        newItem: UIBtInfo
                    ): Boolean {
                        // Rows are matched by file index; two rows that both lack a btFile count
                        // as the same item.
                        return oldItem.btFile?.index == newItem.btFile?.index
                    }

                    override fun areContentsTheSame(
                        oldItem: UIBtInfo,
                        newItem: UIBtInfo
                    ): Boolean {
                        // Each field check returns false as soon as it differs; when all match, or
                        // when either row lacks a btFile, the result falls back to UIBtInfo
                        // equality.
                        if (oldItem.isSelect != newItem.isSelect) {
                            return false
                        }
                        if (oldItem.btFile != null && newItem.btFile != null) {
                            if (oldItem.btFile?.fileName != newItem.btFile?.fileName) {
                                return false
                            }
                            if (oldItem.btFile?.fileSize != newItem.btFile?.fileSize) {
                                return false
                            }
                            if (oldItem.btFile?.filePath != newItem.btFile?.filePath) {
                                return false
                            }
                            if (oldItem.btFile?.readyFileSize != newItem.btFile?.readyFileSize) {
                                return false
                            }
                            if (oldItem.btFile?.priority != newItem.btFile?.priority) return false
                        }
                        return oldItem == newItem
                    }
                }
            }.build()
        )
        // The box counts as all-selected when selectCount is at least taskCount, for example 3 of
        // 3 gives a checked box and the title "3/3"; its listener is detached while it is set.
        vm().bindVmEventHandler(this, "_event_select_update") { _: Any? ->
            ivSelectAll.setOnCheckedChangeListener(null)
            ivSelectAll.isChecked = vm().selectCount() >= vm().taskCount()
            ivSelectAll.setOnCheckedChangeListener(this)
            toolBar.setTitle("${vm().selectCount()}/${vm().taskCount()}")
            // The delete icon shows its available look only while at least one file is selected.
            requireView().findViewById<SkinColorFilterImageView>(R.id.p6)
                .setImageResource(deleteImage(vm().selectCount() > 0))
        }
        vm().bindVmEventHandler(this, "_event_edit_status") { _: Any? ->
            updateEditStatus()
        }
        // Inflated without a parent, so it only gets a place in the layout once updateEditStatus
        // passes it to the toolbar.
        selectParentView = layoutInflater.inflate(R.layout.gj, null, false) as ViewGroup
        ivSelectAll = selectParentView.findViewById(R.id.ej)
        ivSelectAll.setOnCheckedChangeListener(this)
        ivSelectAll.id = R.id.qn
        // Deletion is left to the view model, which is given the activity and the NavController.
        requireView().findViewById<FrameLayout>(R.id.ke).setOnClickListener {
            vm().delete(requireActivity(), findNavController())
        }
        // Draws the toolbar for the starting mode before the list data is observed.
        updateEditStatus()
        vm().observeListData(this)
    }

    /**
     * Back handling goes in this order: close the more popup, else leave edit mode, else use the
     * default behaviour.
     */
    override fun onBackPressed() {
        if (downloadMoreWindow?.isShowing == true) {
            downloadMoreWindow?.dismiss()
            downloadMoreWindow = null
        } else if (vm().isEdit()) {
            vm().exitEdit()
        } else super.onBackPressed()
    }

    /**
     * Registered only on the select-all box; isChecked is not passed on, so the view model's
     * selectAll decides the resulting selection.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        vm().selectAll()
    }

    override fun onTitleLeftIconClick() {
        if (vm().isEdit()) {
            vm().exitEdit()
        } else {
            super.onTitleLeftIconClick()
        }
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
        super.onTitleRightViewClick(v, position)
        // In edit mode the first right view is the select-all box set by updateEditStatus;
        // otherwise this tap starts adding the task's files again.
        if (position == 0) {
            if (vm().isEdit()) {
                vm().selectAll()
            } else {
                EventTracker.getInstance()
                    .logEvent("bt_download_action", "click", "add_again")
                EventTracker.getInstance()
                    .logEvent("bt_download_action", "object", "add_again")
                // Reads the current value of the task's file LiveData once; when that value is
                // null, no dialog is shown.
                DownloadDispatcher.getLiveAllBtFiles(
                    vm().getTaskKey()
                ).value?.let { btList ->
                    val taskKey = vm().getTaskKey()
                    val extraInfo = ExtraInfo()
                    vm().getFrom()
                    // The dialog is shown with isAddAgain set and a fresh ExtraInfo, under the
                    // childFragmentManager tag "btFileDialog".
                    BTFileDialog(
                        btList,
                        taskKey,
                        isAddAgain = true,
                        extraInfo = extraInfo
                    ).show(childFragmentManager, "btFileDialog")
                }
            }
        }
    }

    /**
     * Nothing is shown when no task is found for the current key; otherwise the new popup is
     * stored so that back press can close it.
     */
    fun showMore(view: View?, item: BtFile?) {
        val task = DownloadManager.getTask(vm().getTaskKey())
        if (task != null) {
            downloadMoreWindow =
                DownloadMoreDialog(requireContext(), task, item, findNavController()).apply {
                    show(view, requireView().findViewById(R.id.ff))
                }
        }
    }

    /**
     * Edit mode shows a centered "selected/total" title, the select-all box and the panel that
     * holds the delete icon; normal mode shows the task's file name, or "" when there is no task
     * info, and hides that panel.
     */
    fun updateEditStatus() {
        if (vm().isEdit()) {
            ivSelectAll.setOnCheckedChangeListener(null)
            ivSelectAll.isChecked = vm().selectCount() >= vm().taskCount()
            ivSelectAll.setOnCheckedChangeListener(this)
            toolBar.setTitle("${vm().selectCount()}/${vm().taskCount()}")
            toolBar.setTitleGravity(Gravity.CENTER)
            toolBar.setLeftIconResource(R.drawable.tp)
            toolBar.setRightViews(selectParentView)
            requireView().findViewById<LinearLayout>(R.id.sr).visibility = View.VISIBLE
            requireView().findViewById<SkinColorFilterImageView>(R.id.p6)
                .setImageResource(deleteImage(vm().selectCount() > 0))
        } else {
            val taskInfo = vm().getTaskInfo()
            toolBar.setTitle(taskInfo?.fileName ?: "")
            toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)
            toolBar.setRightIcons(R.drawable.wm)
            toolBar.setLeftIconResource(R.drawable.ul)
            requireView().findViewById<LinearLayout>(R.id.sr).visibility = View.GONE
        }
    }

    /**
     * The two drawables swap roles with skin mode: an available delete uses u4 in skin mode and l4
     * otherwise, and an unavailable delete uses the other one.
     */
    fun deleteImage(isDeleteAvailable: Boolean): Int {
        return if (SkinManager.isSkinMode()) {
            if (isDeleteAvailable) R.drawable.u4 else R.drawable.l4
        } else {
            if (isDeleteAvailable) R.drawable.l4 else R.drawable.u4
        }
    }

    companion object {
    }
}
