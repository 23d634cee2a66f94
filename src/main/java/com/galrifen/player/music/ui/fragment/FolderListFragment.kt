/*
 * Lists audio folders and USB pen-drive entries in a RecyclerView that is fed by the view model's
 * "list_data" binding, with pull-to-refresh rescanning audio and devices. Tapping a plain folder
 * opens ListDetailFragment with that folder's path, while a pen-drive row goes through
 * openPenDrive, which may first ask for device permission. transferAudio, notDisplayFolder and
 * deleteAudio act on a single folder. The two that need its tracks query them on the IO dispatcher
 * and switch back to Main before touching UI or the view model. Deletion runs deleteAudio →
 * showConfirmDialog → deleteFiles → an optional external-storage permission request →
 * deleteInternal.
 */
package com.galrifen.player.music.ui.fragment

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.valuebinding.ui.AbstractBindableView
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.isDocumentUri
import com.galrifen.base.utils.stringToDocumentFile
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.base.VMFactory
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.NotDisplayTipHelper
import com.galrifen.player.helper.SettingSnackbarHelper
import com.galrifen.player.mvp.SimpleView
import com.galrifen.player.music.viewmodel.FolderListViewModel
import com.galrifen.player.ui.dialog.CommonImageDialog
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.fragment.AudioSettingFragment
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FolderListFragment : BaseVMFragment<FolderListViewModel>(), SimpleView {

    /**
     * Created in initView around the RecyclerView and null before that, so the safe calls in
     * hideLoading, showLoading and showEmpty do nothing if they run first.
     */
    @JvmField
    var stateLayoutContainer: PlaceholderStateView? = null
    val page = "audio_folder"

    override val vmFactory: VMFactory by lazy { VMFactory(requireContext()) }

    override fun getLayoutId() = R.layout.n2

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun hideLoading() {
        stateLayoutContainer?.showContent()
    }

    override fun initData(savedInstanceState: Bundle?) {
        loadData(false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val context = requireContext()
        // The placeholder starts in its empty state and stays there until the first non-null list
        // change or the empty event replaces it.
        stateLayoutContainer = PlaceholderStateView(context, requireView().findViewById<RecyclerView>(R.id.zu)).apply {
            emptyIconRes = R.drawable.empty
            emptyMessage = getString(R.string.a0_)
            showEmpty(false)
        }
        requireView().findViewById<RecyclerView>(R.id.zu).layoutManager = LinearLayoutManager(context)
        // Adds 8dp of top padding, converted to pixels for the current display.
        requireView().findViewById<RecyclerView>(R.id.zu).setPadding(
            0,
            com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(requireContext(), 8f),
            0,
            0
        )
        // AudioFolderInfo is the only item type registered, with layout fx and ItemBinder, plus
        // one always-visible footer.
        val binder = RecyclerViewBinder.Builder().apply {
            recyclerView = requireView().findViewById(R.id.zu)
            register<AudioFolderInfo>(
                R.layout.fx,
                null,
                ItemBinder(this@FolderListFragment),
                null
            )
            itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
                override fun onItemClick(view: View?, data: Any?, position: Int) {
                    // The cast relies on every clicked row holding an AudioFolderInfo, the only
                    // registered item type.
                    val entity = data as AudioFolderInfo
                    EventTracker.getInstance().logEvent(
                        "music_tab_action",
                        "select",
                        "select_folder"
                    )
                    if (entity.penDriveDevice == null) {
                        val navController = findNavController()
                        // Display name: document name for document uris, else the last path segment
                        val path = entity.path
                        // For example, "/storage/emulated/0/Music" gives "Music", a path without a
                        // slash is used whole, and a null path gives a null name while navigation
                        // receives "" as the path.
                        val folderName = if (path != null) {
                            if (isDocumentUri(path)) {
                                path.stringToDocumentFile()?.name ?: ""
                            } else if (path.isNotEmpty() && path.contains("/")) {
                                path.substring(path.lastIndexOf("/") + 1)
                            } else {
                                path
                            }
                        } else {
                            null
                        }
                        navController.navigateSafe(
                            R.id.action_list_detail,
                            ListDetailFragment.createArguments(
                                2,
                                entity.path ?: "",
                                folderName
                            )
                        )
                    } else {
                        openPenDrive(entity)
                    }
                }
            }
            // Each non-null list change shows the list and stops the refresh spinner, ending both
            // the initial placeholder and a pull-to-refresh.
            changeListener = RecyclerViewBinder.ItemConsumer<Any?> {
                if (it != null) {
                    stateLayoutContainer?.showContent()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.a00).isRefreshing = false
                }
            }
            footers.add(
                FooterBinder().apply {
                    visible = true
                }
            )
        }.build()
        vm().bind("list_data", binder)
        // An empty result also stops the spinner but switches to the error state, the same state
        // showEmpty uses.
        vm().bindVmEventHandler(
            this,
            "list_data_empty"
        ) { _: Any? ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.a00).isRefreshing =
                false
            stateLayoutContainer?.showError()
        }
        // The spinner takes its colour from the current skin, and onSkinChanged repeats this so a
        // skin switch recolours it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.a00).setColorSchemeColors(
            SkinResources.getColor(
                requireContext(),
                R.color.colorPrimary
            )
        )
        // RefreshListener holds no reference to the fragment, so the spinner only stops when the
        // view model later delivers a list change or the empty event.
        requireView().findViewById<SwipeRefreshLayout>(R.id.a00).setOnRefreshListener(RefreshListener)
    }

    /**
     * The showLoading flag is not read; the view model is asked to request the list and observe it
     * with this fragment as owner.
     */
    fun loadData(showLoading: Boolean) {
        vm().requestAndObserveListData(this)
    }

    override fun showMessage(message: String) {
        CommonUtils.noopLog(this, message)
    }

    fun showEmpty() {
        stateLayoutContainer?.showError()
    }

    /**
     * Loading reuses the placeholder's empty state; hideLoading switches back to the content.
     */
    override fun showLoading() {
        stateLayoutContainer?.showEmpty(false)
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        requireView().findViewById<SwipeRefreshLayout>(R.id.a00).setColorSchemeColors(
            SkinResources.getColor(
                requireContext(),
                R.color.colorPrimary
            )
        )
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    /**
     * Rows are recycled, so both branches set pp, a_y and akq visibility explicitly; dropping one
     * of those lines would leave a previous row's state on screen.
     */
    class ItemBinder<T>(val fragment: FolderListFragment) :
        RecyclerViewBinder.ItemDataBinder<T> {
        override fun bind(parent: RecyclerView, holder: RecyclerViewBinder.ItemHolder, data: T, position: Int) {
            val item = data as AudioFolderInfo
            val itemHolder = holder as RecyclerViewBinder.BinderViewHolder
            // The more-button listener is attached on every row, including pen-drive rows, where
            // pp is then hidden.
            itemHolder.getView<View>(R.id.pp).setOnClickListener(
                FolderMoreClickListener(
                    this,
                    item
                )
            )
            val tvName = itemHolder.getView<TextView>(R.id.a_t)
            if (item.penDriveDevice == null) {
                itemHolder.getView<View>(R.id.pp).visibility = View.VISIBLE
                itemHolder.getView<View>(R.id.a_y).visibility = View.VISIBLE
                // The subtitle shows document uris converted to a file path by FileCompatAPI,
                // plain paths unchanged, and "" for a null path.
                val path = item.path?.let {
                    if (isDocumentUri(it)) {
                        com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                        FileCompatAPI.uriToPath(Uri.parse(item.path))
                    } else {
                        item.path
                    }
                } ?: ""
                itemHolder.setValue(
                    R.id.a_y,
                    path
                )
                // Display name: document name for document uris, else the last path segment
                val folderName = item.path?.let {
                    if (isDocumentUri(it)) {
                        return@let it.stringToDocumentFile()?.name ?: ""
                    }
                    if (it.isNotEmpty() && it.contains("/")) {
                        it.substring(it.lastIndexOf("/") + 1)
                    } else {
                        it
                    }
                }
                tvName.text = folderName
                tvName.setCompoundDrawables(null, null, null, null)
                itemHolder.getView<View>(R.id.akq).visibility = View.GONE
            } else {
                // On Lollipop and newer the row shows the device path, falling back to
                // "otg_device" when it is null; older versions always show "otg_device".
                val otg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    item.penDriveDevice?.path ?: "otg_device"
                } else {
                    "otg_device"
                }
                itemHolder.getView<View>(R.id.pp).visibility = View.GONE
                itemHolder.getView<View>(R.id.a_y).visibility = View.GONE
                tvName.text = otg
                itemHolder.getView<View>(R.id.akq).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Rescans audio under the "home_audio" tag and queries pen-drive devices; the list updates
     * through the view model binding, not through this object.
     */
    private object RefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            AudioDataManager.refreshAudio("home_audio")
            PenDriveManager.queryDeviceAndNotifyIfNeed()
        }
    }

    /**
     * Inner class because it needs the fragment's context and NavController; its settings button
     * opens AudioSettingFragment with "folder_detail".
     */
    inner class FooterBinder : AbstractBindableView() {
        override fun bindView(view: View) {
            // The footer view py is shown only while the skin is in dark mode.
            view.findViewById<View>(R.id.py).isVisible =
                SkinManager.isDarkMode()
        }

        override fun createView(parent: ViewGroup): View {
            val root = LayoutInflater.from(requireContext()).inflate(
                R.layout.mm,
                parent,
                false
            )
            root.findViewById<View>(R.id.as1).setOnClickListener {
                findNavController().navigate(
                    R.id.action_audio_setting,
                    AudioSettingFragment.newArguments("folder_detail")
                )
            }
            return root
        }
    }

    /**
     * Stores the queried tracks on the item from the IO thread and then passes them to
     * transferFiles on Main; a null query result ends without any feedback.
     */
    fun transferAudio(item: AudioFolderInfo) {
        lifecycleScope.launch(Dispatchers.IO) {
            item.audioInfoList = AudioDataManager.queryFolderAudio(item)
            val list = item.audioInfoList ?: return@launch
            withContext(Dispatchers.Main) {
                vm().transferFiles(list, "audio_folder_edit")
            }
        }
    }

    /**
     * Nothing happens unless the user confirms. The folder path must be non-null, since it is
     * force-unwrapped inside the IO coroutine.
     */
    fun notDisplayFolder(item: AudioFolderInfo) {
        NotDisplayTipHelper.showNotDisplayConfirm(requireActivity(), "audio") {
            if (it) {
                lifecycleScope.launch(Dispatchers.IO) {
                    // The folder is added to the ignore list off the main thread. The snackbar below
                    // appears at once, without waiting for the save.
                    AudioDataManager.importPaths(listOf(item.path!!))
                }
                SettingSnackbarHelper.showAudioSettingSnackbar(
                    this@FolderListFragment,
                    requireView().findViewById<FrameLayout>(R.id.ks)
                )
            }
        }
    }

    /**
     * Same query pattern as transferAudio, but the tracks go to the delete confirmation dialog as
     * a mutable copy.
     */
    fun deleteAudio(item: AudioFolderInfo) {
        lifecycleScope.launch(Dispatchers.IO) {
            item.audioInfoList = AudioDataManager.queryFolderAudio(item)
            val list = item.audioInfoList ?: return@launch
            withContext(Dispatchers.Main) {
                showConfirmDialog(list.toMutableList())
            }
        }
    }

    /**
     * Bridges ExtFileHelper to the UI. onAction shows an image dialog whose buttons call okCaller
     * or cancelCaller, and onResult forwards the grant flag to the optional callback.
     */
    private class ExtPermissionCallback(
        private val callback: ((granted: Boolean) -> Unit)?,
        private val activity: FragmentActivity
    ) : ExtFileHelper.ActionListener {

        override fun onResult(granted: Boolean) {
            callback?.invoke(granted)
        }

        override fun onAction(okCaller: () -> Unit, cancelCaller: () -> Unit) {
            CommonImageDialog()
                .setContent(activity.resources.getString(R.string.w5))
                .setImageResourse(R.drawable.mk)
                .positiveClick {
                    okCaller.invoke()
                }
                .negativeClick {
                    cancelCaller.invoke()
                }
                .show(activity.supportFragmentManager, "tag")
        }
    }

    /**
     * The path must be non-null and is passed as both path arguments. If the fragment has no
     * activity, no request is made and the callback never runs.
     */
    fun requestExtPermission(fragment: Fragment, path: String?, callback: ((granted: Boolean) -> Unit)?) {
        (fragment.activity)?.let {
            ExtFileHelper.requestPermission(
                it,
                path!!,
                path,
                ExtPermissionCallback(
                    callback,
                    it
                )
            )
        }
    }

    /**
     * The bundle carries the device path under "pen_driver_key" and file type 1. A mounted device
     * opens at once, otherwise navigation waits for the permission result and a denial shows a
     * toast.
     */
    fun openPenDrive(item: AudioFolderInfo) {
        val penDrive = item.penDriveDevice ?: return
        val uuid = item.penDriveDevice!!.path
        val bundle = Bundle().apply {
            putString(
                "pen_driver_key",
                uuid
            )
            putInt(
                "pen_drive_file_type",
                1
            )
        }
        // Builds an "external_storage" event recording the click, the volume name and the "audio"
        // reason.
        PublishHostLocator.getHostBuilder("external_storage")
            .put("act", "click")
            .put("state", item.penDriveDevice!!.volumeName)
            .put("reason", "audio").build()
        if (penDrive.isMounted) {
            findNavController().navigate(
                R.id.action_pen_drive,
                bundle
            )
        } else {
            penDrive.requestPermission(requireActivity()) {
                if (it) {
                    findNavController().navigate(
                        R.id.action_pen_drive,
                        bundle
                    )
                } else {
                    ToastUtils.showResToast(R.string.aa2)
                }
            }
        }
    }

    /**
     * Only onConfirm acts; cancelling leaves the files untouched.
     */
    fun showConfirmDialog(audioList: MutableList<AudioInfo>) {
        val deleteMessage = getString(R.string.jm)
        val message = getString(R.string.a88)
        val messageSpan = CommonUtils.createRedTipSpannable(message)
        requireContext().run {
            NormalTipDialog(
                this,
                this.resources.getString(R.string.g_),
                deleteMessage,
                messageSpan,
                object : NormalTipDialog.NormalClickCallback {
                    override fun onConfirm() {
                        deleteFiles(audioList)
                    }

                    override fun onCancel() {
                    }
                }
            ).show()
        }
    }

    /**
     * Works on a copy so the caller's list is unchanged. Tracks that are playing are removed from
     * the copy, while needsPermission keeps the last unwritable path.
     */
    fun deleteFiles(list: List<AudioInfo>) {
        val audioList = list.toMutableList()
        val it = audioList.iterator()
        var needsPermission: String? = null
        while (it.hasNext()) {
            val next = it.next()
            val file = File(next.path)
            // The write check runs before the playing check, so a playing track's path can still
            // trigger the permission request. For example, with [a writable, b unwritable and
            // playing], only a is deleted, yet permission is requested for b's path.
            if (!ExtFileHelper.canWriteFile(requireContext(), file)) {
                needsPermission = next.path
            }
            if (CommonUtils.isAudioPlaying(next)) {
                it.remove()
            }
        }
        // At most one permission request is made, and only for the last unwritable path found. If
        // it is denied, nothing is deleted.
        if (needsPermission != null) {
            requestExtPermission(this, needsPermission) {
                if (it) {
                    deleteInternal(audioList)
                }
            }
        } else {
            deleteInternal(audioList)
        }
    }

    /**
     * Deletion runs against the top activity from ActivityStack, and returns silently when there
     * is none or it is not a FragmentActivity.
     */
    fun deleteInternal(audioList: MutableList<AudioInfo>) {
        val activity =
            ActivityStack.getInstance().currentActivity ?: return
        if (activity is FragmentActivity) {
            AudioDataManager.deleteAudioFiles(
                activity,
                { hasDeleteFile: Boolean ->
                    if (hasDeleteFile) {
                        // The toast counts the requested tracks, not confirmed deletions; three
                        // tracks format gi with 3, and a single track uses gh.
                        val msg = if (audioList.size == 1) {
                            requireContext().getString(R.string.gh)
                        } else {
                            String.format(requireContext().getString(R.string.gi), audioList.size)
                        }
                        ToastUtils.showToastWithDuration(msg)
                        lifecycleScope.launch {
                            // DeleteFilesCoroutine runs in the fragment's lifecycle scope only
                            // after deleteAudioFiles reports that a file was deleted.
                            DeleteFilesCoroutine(audioList).run()
                        }
                    } else {
                        val msg = requireContext().getString(R.string.gd)
                        ToastUtils.showToastWithDuration(msg)
                    }
                },
                *audioList.toTypedArray()
            )
        }
    }
}
