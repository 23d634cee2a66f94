/*
 * Shows a bottom sheet that lists a task's files with checkboxes, lets the user choose which files
 * to download and where to put them, and passes the choice to BTFileVM. onActivityCreated binds
 * the list and the VM's named events to the handler classes in this package, then calls initData;
 * after that the VM drives the UI through those events. Changing the storage folder hides the
 * sheet for a while. The selection and path are kept in fields, the EventBus subscription stays
 * open, and EventBus messages bring back the new path and show this same instance again.
 */
package com.galrifen.player.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.vm.VMFactory
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.AppUtils
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.formatSize
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.bean.ui.UIBtInfo
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.helper.StorageNavigator
import com.galrifen.player.ui.widget.CoverView
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.toMimeType
import com.galrifen.skin.content.res.SkinResources
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BTFileDialog(
    private val btFileList: List<BtFile>?,
    private val taskKey: String,
    private val downloadUrl: DownloadUrl? = null,
    val isEditMode: Boolean = false,
    val extraInfo: ExtraInfo? = null
) : BottomSheetDialogFragment() {

    /**
     * The framework uses this constructor when it re-creates the fragment. taskKey is then empty,
     * so onActivityCreated dismisses the sheet at once.
     */
    constructor() : this(null, "", null)

    /**
     * True from openStore until the next show. While it is set, onDestroyView keeps the EventBus
     * subscription so that changeDir can show the dialog again.
     */
    private var isTempHide = false
    /**
     * The folder path and the selected file indexes are kept across the temporary hide and passed
     * into initData when the sheet is built again.
     */
    private var tempPath: String? = null
    private var tempSelectedArray: IntArray? = null

    lateinit var vm: BTFileVM
    /**
     * Built from extraInfo when the dialog is constructed. loadAd reads placement ids and ad
     * params from it, and it is passed on to the success dialog.
     */
    var deeplinkBean: DeeplinkBean = DeeplinkBean(extraInfo?.referrer, "")


    /**
     * Wires the list and each VM event to its view. It reads view!! throughout, so it must run
     * after the view exists; onActivityCreated calls it before vm.initData.
     */
    private fun bindVM() {
        val bindRV = view!!.findViewById<RecyclerView>(R.id.zu)
        val builder = RecyclerViewBinder.Builder()
        builder.recyclerView = bindRV
        builder.register(R.layout.af, null,
            RecyclerViewBinder.ItemDataBinder<UIBtInfo> { _, viewHolder, data, position ->
                val fileName = data.btFile?.fileName?.let {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileName(it)
                }
                viewHolder as RecyclerViewBinder.BinderViewHolder
                viewHolder.setValue(R.id.a9r, fileName)
                val checkBox = viewHolder.getView(R.id.ej) as CheckBox
                // Detach the old listener before setting the state. Otherwise a recycled row's
                // checkbox would report the bound value as a user change to the previous row's
                // listener.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.isChecked = data.isSelect
                // The new listener carries this row's position, so each toggle reaches the
                // matching item.
                checkBox.setOnCheckedChangeListener(BTFileCheckListener(this, position))

                data.btFile?.let { btFile ->
                    viewHolder.getView<TextView>(R.id.a9s).text = formatSize(btFile.fileSize)
                    viewHolder.getView<CoverView>(R.id.ko)
                        .loadCover(btFile.fileName.toMimeType(), btFile = btFile, showDuration = false)
                }
            }, null)
        // A tap on a row toggles its checkbox, which in turn fires the listener set above.
        builder.itemClickListener = ItemClickHandler
        val recyclerViewBinding = builder.build()
        vm.bind("_data_list", recyclerViewBinding)

        // The event names are strings shared with BTFileVM. Each maps to a handler whose kind
        // argument picks the branch it runs.
        vm.bindVmEventHandler(this, "_is_has_data", VisibilityHandler(0, this))
        if (!isEditMode) {
            loadAd()
        }

        // Kind 1 is TYPE_DOWNLOAD in ActionClickListener; further down, 2 is change-store and 0 is
        // cancel.
        view!!.findViewById<LinearLayout>(R.id.t4).setOnClickListener(ActionClickListener(1, this))
        vm.bindVmEventHandler(this, "_dialog_dismiss", SelectionUpdateHandler(0, this))
        vm.bindVmEventHandler(this, "_selected_update", SelectionUpdateHandler(1, this))
        vm.bindVmEventHandler(this, "_event_loading", VisibilityHandler(1, this))
        vm.bindVmEventHandler<Any?>(this, "_dir_update") {
            view!!.findViewById<TextView>(R.id.a9t).text = it as String
        }
        // When this is true, both the change-folder button and the path text are hidden. Otherwise
        // the button shows only outside edit mode.
        val needAllFilesAccess = AppUtils.needsAllFilesAccess()
        if (needAllFilesAccess) {
            view!!.findViewById<TextView>(R.id.a8j).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.a9t).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.a8j).visibility = if (isEditMode) View.GONE else View.VISIBLE
        }
        view!!.findViewById<TextView>(R.id.a8j).setOnClickListener(ActionClickListener(2, this))
        view!!.findViewById<TextView>(R.id.aa0).setOnClickListener(ActionClickListener(0, this))
        view!!.findViewById<AppCompatCheckBox>(R.id.eb).setOnCheckedChangeListener(selectAllListener)

    }

    /**
     * Public so that SelectionUpdateHandler can attach it again after it sets the checkbox itself.
     */
    val selectAllListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            EventTracker.instance.logEvent("bt_download_action", "click", "select_all")
            vm.onlyUpdateSelectAll(isChecked)
        }

    /**
     * Requests a native ad and prepares an interstitial, both with the same params. Each uses a
     * placement id from deeplinkBean, or a fixed key when that id is null. The call is skipped in
     * edit mode.
     */
    private fun loadAd() {
        val extras = deeplinkBean.getAdParams()
        val key = deeplinkBean.getPlacementId("outvideo_pause_native")
            ?: "download_native"
        NativeAdManager.requestAd(key, extras)
        AdUtils.instance.prepareWithParams(
            deeplinkBean.getPlacementId("outvideo_exit_interstitial") ?: "download_dialog_interstitial",
            extras
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.nh)
        vm = ViewModelProvider(this, VMFactory(requireContext())).get(BTFileVM::class.java)
        // The guard is needed because the subscription survives a temporary hide. onCreate can
        // then run again while still registered, and EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cy, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An empty key leaves nothing to list, so the sheet closes before any binding takes place.
        if (taskKey.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        view!!.findViewById<LinearLayout>(R.id.t4).background =
            DrawableUtils.createRippleBackground(
                com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(2),
                SkinResources.getColor(context, R.color.colorPrimary)
            )
        view!!.findViewById<TextView>(R.id.aa0).background =
            DrawableUtils.createRippleBackground(
                com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(2),
                SkinResources.getColor(context, R.color.colorPrimary)
            )
        bindVM()
        // tempPath and tempSelectedArray are null on the first show. When the sheet is shown again
        // after openStore, they hold the user's folder and selection. Missing extraInfo fields
        // become empty strings.
        vm.initData(
            btFileList,
            taskKey,
            downloadUrl,
            isEditMode,
            tempPath,
            tempSelectedArray,
            extraInfo?.from ?: "",
            extraInfo?.source ?: "",
            extraInfo?.referrer ?: ""
        )

        EventTracker.instance.logEvent("bt_download_action", "imp", "add_task_imp")
    }

    /**
     * Screen height minus a fixed dimension. For example, a 2000 px screen and a 200 px dimension
     * give 1800 px.
     */
    private fun getPeekHeight(): Int {
        return resources.displayMetrics.heightPixels - CommonUtils.getDimenPx(R.dimen.a3w)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as BottomSheetDialog
        dialog.window?.findViewById<View>(R.id.hk)?.background = ColorDrawable(Color.TRANSPARENT)

        // If the container is not found, sizing and expanding are skipped.
        val bottomSheet = dialog.delegate.findViewById(R.id.hk) as FrameLayout? ?: return
        val layoutParams = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        // Height and peek height get the same value and the state is set to expanded, so the sheet
        // opens fully at that height rather than half collapsed.
        layoutParams.height = getPeekHeight()
        bottomSheet.layoutParams = layoutParams
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.peekHeight = getPeekHeight()
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // During a temporary hide for folder selection the subscription is kept, so the change
        // events still reach this instance.
        if (!isTempHide && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Takes a snapshot of the selection before dismissing, because the list view goes away with
     * the view. The indexes come from each selected item's BtFile, which must be non-null.
     */
    fun openStore() {
        isTempHide = true
        val list = vm.selectList()
        tempSelectedArray = IntArray(list.size) { list[it].btFile!!.index }
        this.dismiss()
        StorageNavigator.openStoragePage(
            requireContext(),
            extraInfo?.from ?: "",
            true
        )
    }

    /**
     * Shows this same instance again on the top activity's fragment manager, so fields such as
     * tempPath are kept. The cast requires the top activity to be an AppCompatActivity.
     */
    private fun reshowCallback() {
        val fragmentManager =
            (ActivityStack.instance?.getTopActivity() as AppCompatActivity).supportFragmentManager
        fragmentManager?.let { this.show(it, "btFileDialog") }
    }

    /**
     * Clearing isTempHide ends the temporary hide, so a later real dismissal unregisters from
     * EventBus.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        isTempHide = false
    }

    /**
     * Handles both steps of a folder change. The selected path is stored and shown; then the end
     * event shows the sheet again, but only if openStore hid it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeDir(event: EventMessage) {
        if (event.eventName == "download_dir_selected") {
            tempPath = event.firstArg as String
            tempPath?.let { vm.updateFolderName(it) }
        } else if (event.eventName == "download_change_end") {
            if (isTempHide) {
                reshowCallback()
            }
        }
    }

}
