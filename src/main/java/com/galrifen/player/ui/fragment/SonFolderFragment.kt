/*
 * Shows one storage folder's contents, both subfolders and videos, in a RecyclerView, with a
 * PathView as the navigation bar. initView reads the fragment arguments, passes them to the view
 * model's initData, and binds a RecyclerViewBinder under the key "storage_list_data". That
 * binder's change listener switches the placeholder view between its error and content states.
 * Path changes travel both ways. PathView selections call updateCurPath, and the view model's
 * "update_path" event moves the PathView. Each row is drawn as a folder or a video depending on
 * whether it carries a uiVideoInfo, and video rows open an edit dialog through MoreButtonBinder.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.fas.api.FasApi
import com.galrifen.feature.xscoped.fas.api.FileAPI
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.bean.ui.UiSonFolder
import com.galrifen.player.helper.FileOperationHelper
import com.galrifen.player.helper.NotDisplayTipHelper
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.helper.SettingSnackbarHelper
import com.galrifen.player.ui.viewmodel.SonFolderViewModel
import com.galrifen.player.ui.views.PathView
import com.galrifen.player.ui.widget.CatchRecyclerView
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.VideoThumbnailLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class SonFolderFragment : BaseVMFragment<SonFolderViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(folderName: String, isExternal: Boolean): SonFolderFragment {
            return SonFolderFragment().apply {
                arguments = Bundle().apply {
                    putString("folder_name", folderName)
                    putBoolean("is_external", isExternal)
                }
            }
        }

        @JvmStatic
        fun getNavigationArgs(folderName: String, isExternal: Boolean): Bundle {
            return Bundle().apply {
                putString("folder_name", folderName)
                putBoolean("is_external", isExternal)
            }
        }
    }

    /**
     * Wraps the recycler view to switch between placeholder and content states. It stays null
     * until initView runs.
     */
    private var stateLayoutContainer: PlaceholderStateView? = null

    /**
     * Passed to the video operation dialog as the page identifier for this screen.
     */
    val page = "son_folder"

    override fun getLayoutId(): Int {
        return R.layout.fragment_son_folder
    }

    /**
     * The placeholder is created before the binder so that the binder's change listener has it
     * available. The PathView and "update_path" handlers are wired before initData is called.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val context = requireContext()
        val catchingRecyclerView = requireView().findViewById<CatchRecyclerView>(R.id.recyclerView)
        stateLayoutContainer = PlaceholderStateView(context, catchingRecyclerView)
        stateLayoutContainer?.showEmpty(false)
        stateLayoutContainer?.emptyIconRes = R.drawable.empty
        stateLayoutContainer?.emptyMessage = getString(R.string.no_videos)

        // The first callback forwards a name to filterName. The second navigates to the chosen
        // entry's filePath.
        requireView().findViewById<PathView>(R.id.pathView).initPathView(
            this,
            { vm().filterName(it) },
            { vm().updateCurPath(it.filePath) }
        )
        // A null path is ignored. Otherwise the PathView moves to the new path, and its callback
        // feeds the resulting name into filterName.
        vm().bindVmEventHandler<String?>(this, "update_path", { filePath ->
            filePath ?: return@bindVmEventHandler
            requireView().findViewById<PathView>(R.id.pathView)?.updateCurPath(filePath) {
                vm().filterName(it)
            }
        })
        // If the arguments are missing, the folder name becomes "" and the external flag becomes
        // false.
        vm().initData(arguments?.getString("folder_name") ?: "", arguments?.getBoolean("is_external") == true, this)

        requireView().findViewById<CatchRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // For each item, the two VideoPresenceFilter instances pick the layout. Rows without
        // uiVideoInfo use item_son_folder and the inline binder. Rows with uiVideoInfo use
        // item_son_folder_video, where MoreButtonBinder wires the view and FolderItemBinder fills
        // in the data.
        val binder = RecyclerViewBinder.Builder()
            .setRecyclerView(requireView().findViewById<CatchRecyclerView>(R.id.recyclerView))
            .setLifeCycleOwner(viewLifecycleOwner)
            .register<UiSonFolder>(
                R.layout.item_son_folder, null,
                { _, holder, data, _ ->
                    holder.setValue(R.id.tvTitle, data.name)
                    // A null modifiedTime falls back to the current time, so such a folder shows
                    // the moment of binding in the "yyyy/MM/dd HH:mm" format after its item count.
                    holder.setValue(R.id.tvInfo, "${data.itemCount} items｜${SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(data.modifiedTime ?: System.currentTimeMillis()))}")
                    holder.getView<ImageView>(R.id.ivMore)
                        .setOnClickListener { folderMore(data) }
                },
                VideoPresenceFilter.NO_VIDEO_ONLY
            )
            .register(
                R.layout.item_son_folder_video,
                MoreButtonBinder(this),
                FolderItemBinder,
                VideoPresenceFilter.HAS_VIDEO_ONLY
            )
            .addChangeListener {
                // A null or empty list shows the error state, not the empty state configured
                // above.
                if (it.isNullOrEmpty()) {
                    stateLayoutContainer?.showError()
                } else {
                    stateLayoutContainer?.showContent()
                }
            }
            .setOnItemClickListener<UiSonFolder> { view, data, position ->
                val uiVideo = data.uiVideoInfo
                val path = data.path
                // A folder row with a path navigates into it and logs the action. A video row
                // plays with 3D off. A row with neither a video nor a path does nothing.
                if (uiVideo == null && path != null) {
                    vm().updateCurPath(path)
                    EventTracker.getInstance().logPageAction("video_list_action", "page", "folder_detail_tab")
                } else if (uiVideo != null) {
                    playerVideo(uiVideo, view, false)
                }
            }
            .build()
        // MoreButtonBinder looks up this same key when it needs to refresh a row.
        vm().bind("storage_list_data", binder)
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun onTitleRightViewClick(v: View, index: Int) {
    }

    /**
     * The back press is consumed only when PathView holds more than one entry. With three entries,
     * it navigates to the entry at index 1 and returns true. With one entry, or no PathView, it
     * returns false.
     */
    override fun needHandleBackPressed(): Boolean {
        val parentList = requireView().findViewById<PathView>(R.id.pathView)?.parentPath
        if ((parentList?.size ?: 0) > 1) {
            vm().updateCurPath(requireView().findViewById<PathView>(R.id.pathView).parentPath[1].filePath)
            return true
        }
        return false
    }

    /**
     * No menu appears when the path is null or empty, or when the folder no longer exists. The
     * delete and transfer actions run on the IO dispatcher in lifecycleScope, so they are tied to
     * the fragment's lifecycle. Only the hide and transfer actions log an event.
     */
    fun folderMore(data: UiSonFolder) {
        val filePath = data.path
        if (filePath.isNullOrEmpty()) return

        val file = File(filePath)
        if (!file.exists()) return

        FileOperationHelper.showTransferMenu(requireActivity(), {
            EventTracker.getInstance().logEventPairs("video_list_action", "act", "click_not_display", "page", "video_son_folder")
            NotDisplayTipHelper.showNotDisplayConfirm(
                requireActivity(),
                "video",
                SonFolderMatchLambda(FolderAction(this, filePath))
            )
        }, {
            lifecycleScope.launch(Dispatchers.IO) { deleteFolderVideos(FolderAction(this@SonFolderFragment, filePath)) }
        }, {
            EventTracker.getInstance().logEventPairs("video_list_action", "act", "transfer", "page", "video_son_folder")
            lifecycleScope.launch(Dispatchers.IO) { transferFolderVideos(FolderAction(this@SonFolderFragment, filePath)) }
        })
    }

    /** A folder row's menu action: the fragment and the folder's path. */
    class FolderAction(val fragment: SonFolderFragment, val path: String)

    /**
     * Finds the position of info in the current player list by id. If nothing matches, the index
     * stays -1 and is passed on unchanged. The cover image comes from the clicked row's view, and
     * the title comes from the last PathView entry.
     */
    fun playerVideo(info: VideoInfo?, view: View?, is3D: Boolean) {
        var index = -1
        val videoInfos = vm().curPlayerList()
        for (i in videoInfos.indices) {
            val videoInfo = videoInfos[i]
            if (videoInfo.id == info?.id) {
                index = i
                break
            }
        }
        PlayerHelper.playVideoInfos(
            requireContext(),
            videoInfos,
            index,
            view?.findViewById<ImageView>(R.id.ivCover),
            requireView().findViewById<PathView>(R.id.pathView).lastPathName(),
            is3D
        )
    }

    /**
     * Attaches one click listener to a row's ivMore view. The listener reads the row's data from
     * the view's tag at click time rather than at bind time, so it always sees the latest bound
     * item.
     */
    private class MoreButtonBinder constructor(private val fragment: SonFolderFragment) : RecyclerViewBinder.ItemViewBinder {
        private inner class MoreButtonClickListener constructor(private val imageView: ImageView) : View.OnClickListener {
            override fun onClick(v: View) {
                // This cast relies on FolderItemBinder having stored the UiSonFolder in the tag
                // during bind.
                val data = v.tag as UiSonFolder
                data.uiVideoInfo ?.also { videoInfo ->
                    fragment.vm().videoEditPresenter.showOperationDialog(
                        fragment.lifecycleScope,
                        videoInfo,
                        fragment.page,
                        false,
                        {
                            if (it) {
                                // If curListData is null, the index becomes 0. If the item is
                                // absent, indexOf gives -1.
                                val index: Int = fragment.vm().curListData?.indexOf(data) ?: 0
                                (fragment.vm().getBinding("storage_list_data") as RecyclerViewBinder?)?.refreshItem(index)
                            }
                        },
                        {
                            // When the callback reports true, the row is removed from the view
                            // model's list.
                            if (it) {
                                fragment.vm().removeUISonFolder(data)
                            }
                        },
                        { false },
                        { fragment.playerVideo(videoInfo, imageView, true) },
                        null,
                        { show ->
                            if (show) {
                                // The snackbar is anchored to the fragment's clParent layout.
                                val layerMain = fragment.requireView().findViewById<ConstraintLayout>(R.id.clParent)
                                SettingSnackbarHelper.showVideoSettingSnackbar(fragment, layerMain)
                            }
                        })
                }

            }
        }

        override fun bind(
            recyclerView: RecyclerView,
            itemHolderView: RecyclerViewBinder.ItemHolderView
        ) {
            val imageView = (itemHolderView as RecyclerViewBinder.BinderViewHolder).getView<ImageView>(
                R.id.ivMore
            )
            imageView.setOnClickListener(MoreButtonClickListener(imageView))
        }
    }

    private object FolderItemBinder :
        RecyclerViewBinder.ItemDataBinder<UiSonFolder> {
        override fun bind(
            recyclerView: RecyclerView,
            holder: RecyclerViewBinder.ItemHolder,
            data: UiSonFolder,
            idx: Int
        ) {
            // Rows without a video are skipped here. The HAS_VIDEO_ONLY filter already routes only
            // video rows to this binder.
            val videoInfo = data.uiVideoInfo ?: return
            val binderVH = holder as RecyclerViewBinder.BinderViewHolder
            val view = binderVH.getView<ImageView>(R.id.ivMore)
            view.tag = data
            binderVH.setValue(R.id.tvTitle, videoInfo.title)
            com.didiglobal.booster.instrument.c.logDebug(
                "x_scoped",
                "XScopedStorageManager fileApi"
            )
            val path = videoInfo.path!!
            // Document URIs go through SAFFileAPI, and readable plain files go through FileAPI.
            // Any other path yields no API, so the displayed size is formatted from 0.
            val fileApi: FasApi? =
                if (CommonUtils.isDocumentUri(path)) {
                    SAFFileAPI
                } else {
                    val file = File(path)
                    if (file.exists() && file.canRead()) {
                        FileAPI
                    } else null
                }
            val sizeStr = FileUtils.formatSize(fileApi?.getFileSize(path) ?: 0L)
            binderVH.setValue(
                R.id.tvInfo, StringBuilder().append(
                    run {
                        val width = videoInfo.width
                        val height = videoInfo.height
                        // The label follows the shorter side up to 1080, then the longer side. For
                        // example, 1920x1080 gives min 1080, which is "1080p". 2560x1440 gives min
                        // 1440 and max 2560 ≤ 3000, which is "2k". 3840x2160 gives "4k". The
                        // result reads as "label | size".
                        when {
                            min(width, height) <= 144 -> "144p"
                            min(width, height) <= 240 -> "240p"
                            min(width, height) <= 270 -> "270p"
                            min(width, height) <= 360 -> "360p"
                            min(width, height) <= 480 -> "480p"
                            min(width, height) <= 540 -> "540p"
                            min(width, height) <= 720 -> "720p"
                            min(width, height) <= 1080 -> "1080p"
                            max(width, height) <= 3000 -> "2k"
                            else -> "4k"
                        }
                    }
                ).append(" | ").append(sizeStr).toString()
            )

            VideoThumbnailLoader.loadThumbnail(videoInfo, binderVH.getView<ImageView>(R.id.ivCover))
        }
    }

    // kind 0 matches sub folders, kind 1 matches video items
    private class VideoPresenceFilter<T>(val kind: Int) :
        RecyclerViewBinder.ItemDataTypeTeller<T> {
        /**
         * These two shared instances are passed to register, one for each row layout.
         */
        companion object {
            val NO_VIDEO_ONLY = VideoPresenceFilter<Any>(0)
            val HAS_VIDEO_ONLY = VideoPresenceFilter<Any>(1)
        }

        /**
         * Kind 0 accepts rows whose uiVideoInfo is null, and kind 1 accepts rows where it is set.
         * Each UiSonFolder therefore matches exactly one of the two shared filters.
         */
        override fun matches(data: T): Boolean {
            // Any data that is not a UiSonFolder throws ClassCastException here.
            data as UiSonFolder
            return when (kind) {
                0 -> {
                    data.uiVideoInfo === null
                }
                1 -> {
                    data.uiVideoInfo !== null
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }
}
