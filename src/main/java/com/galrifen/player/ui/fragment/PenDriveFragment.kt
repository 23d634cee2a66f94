/*
 * Shows the files of a USB pen drive as a browsable list of folders, videos and audio, narrowed by
 * a type passed in the fragment arguments. Setup reads the drive key and filter type and registers
 * a pendrive observer. It then either asks the view model to load the known device, or replaces
 * the manager's device map and queries devices again. A view-model event later sets the title and
 * the path bar. Tapping a folder saves the scroll state in positionMap and pushes the folder onto
 * both the view model's folder stack and the path view, and back pops both together.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.pendrive.PendriveObserver
import com.galrifen.md.pendrive.impl.PenDriveManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.base.vm.list.BaseTitleVMListFragment
import com.galrifen.player.bean.ui.PenDriveFile
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.ui.viewmodel.PenDriveFileListVM
import com.galrifen.player.ui.views.PenDrivePathView
import com.galrifen.player.ui.widget.CatchRecyclerView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.isTopFragment

class PenDriveFragment : BaseTitleVMListFragment<PenDriveFileListVM, PenDriveFile>() {

    /**
     * Selects the type filter in initView: 0 gives videos only, 1 gives audio only, and the
     * default 2 or any other value lets every item through.
     */
    var filterType = 2
    /**
     * Filled from the arguments in initView and used as the lookup key for
     * PenDriveManager.getDevice in initView, onAttached and onResume.
     */
    var penDriverKey: String = ""

    override fun getContentLayoutId() = R.layout.mx

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        penDriverKey = arguments?.getString("pen_driver_key") ?: ""
        // When the argument is absent, the current value, 2 by default, is kept.
        filterType = arguments?.getInt("pen_drive_file_type", filterType) ?: filterType
        // actionListener is a property set at construction, so it already exists here although it
        // is declared further down. This registration is undone in onDestroyView.
        PenDriveManager.usbListeners.add(this.actionListener)
        // The handler receives a nullable path. Title and path bar change only for a non-null
        // path, while the title is centred in both cases.
        vm().bindVmEventHandler(this, "event_find_usb_device") { param: Any? ->
            val path = param as String?
            path?.let {
                toolBar.setTitle(it)
                initPathView(it)
            }
            toolBar.setTitleGravity(Gravity.CENTER)
        }
        // For example, an argument of 1 picks audioTypeFilter, whose invoke returns true only for
        // AudioInfo values.
        val typeFilter = when (filterType) {
            0 -> FileTypeFilter.videoTypeFilter
            1 -> FileTypeFilter.audioTypeFilter
            else -> FileTypeFilter.anyTypeFilter
        }
        // With a known device the list loads at once. Otherwise no data loads here, and the
        // observer's onAttached handles the result of the new device query.
        val penDrive = PenDriveManager.getDevice(penDriverKey)
        if (penDrive != null) {
            vm().loadPenDriveData(penDrive, this, typeFilter)
        } else {
            PenDriveManager.devices = mutableMapOf()
            PenDriveManager.queryDeviceAndNotifyIfNeed()
        }
    }

    private val actionListener = object : PendriveObserver {
        override fun onAttached() {
            // Acts only when the key still has no device: it shows a toast and leaves.
            PenDriveManager.getDevice(penDriverKey) ?: kotlin.run {
                ToastUtils.showResToast(R.string.aa1)
                // Navigates up only when this fragment is the top destination, so another screen
                // is never popped in its place.
                if (findNavController().isTopFragment(PenDriveFragment::class.java.name))
                    findNavController().navigateUp()
            }
        }

        // Nothing happens on detach here; onResume leaves the screen if the device is gone when
        // the fragment comes back.
        override fun onDetached() {

        }
    }

    override fun onTitleRightViewClick(v: View, id: Int) {

    }

    /**
     * Each row layout is paired with a predicate that tests which field of PenDriveFile is set:
     * folder, videoInfo or audioInfo.
     */
    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        builder.register(R.layout.aw,
            null,
            FolderItemBinder,
            FileFilterPredicate.folderFilter
        )
        builder.register(R.layout.ax,
            null,
            VideoHolder(this),
            FileFilterPredicate.videoFilter
        )
        builder.register(R.layout.nh,
            null,
            AudioHolder(this),
            FileFilterPredicate.audioFilter
        )
        // Restores the scroll position saved for the folder being shown
        builder.changeListener = object : RecyclerViewBinder.ItemConsumer<Any?> {
            override fun accept(data: Any?) {
                // Without a folder stack the scroll position is left untouched.
                vm().folderStack?.let { stack ->
                    val lastViewPosition = positionMap[stack.currentFolder]
                    // A saved pair such as [5, 40] puts item 5 at 40 pixels from the list start. A
                    // folder with no entry, or with too short an array, scrolls to the top.
                    if (lastViewPosition != null && lastViewPosition.size >= 2) {
                        requireView().findViewById<CatchRecyclerView>(R.id.zu)
                            .apply {
                                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                    lastViewPosition[0], lastViewPosition[1]
                                )
                            }
                    } else {
                        requireView().findViewById<CatchRecyclerView>(R.id.zu)
                            .apply {
                                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                    0,
                                    0
                                )
                            }
                    }
                }
            }
        }
    }

    /**
     * Called from the event handler once the root path is known. Tapping a path segment hides the
     * empty state and moves the folder stack back to that directory.
     */
    internal fun initPathView(rootName: String) {
        vm().folderStack?.let { folderStack ->
            requireView().findViewById<PenDrivePathView>(R.id.xm)
                .initPathView(
                    this,
                    rootName,
                    folderStack.rootFolder,
                ) { dir: DocumentFile ->
                    listFragmentDelegate.getStateView()?.showEmpty(false)
                    folderStack.backTo(dir)
                }
        }
    }

    /**
     * Saved [position, offset] pairs per folder, written in onItemClick before a child is entered
     * and read by the changeListener after the list changes.
     */
    private var positionMap = mutableMapOf<DocumentFile, IntArray>()

    // Returns the first completely visible item position and the top offset of the first fully visible child
    private fun getRecyclerViewLastPosition(): IntArray {
        val view = requireView().findViewById<CatchRecyclerView>(R.id.zu)
        val layoutManager = view.layoutManager as LinearLayoutManager
        val lastPosition = IntArray(2)
        // LinearLayoutManager returns -1 here when no item is fully visible.
        lastPosition[0] = layoutManager.findFirstCompletelyVisibleItemPosition()
        val helper = OrientationHelper.createOrientationHelper(layoutManager, RecyclerView.VERTICAL)
        // The bound comes from the view model's list size, but the loop indexes attached child
        // views, which can be fewer; getChildAt returning null ends it.
        val size = vm().penDriveFileList?.size ?: 0
        val start = helper.startAfterPadding
        val end = helper.endAfterPadding
        val inc = if (size > 0) 1 else -1
        var i = 0
        // The loop counts up to the list size, stops after the last attached child, and stops at
        // the first child lying wholly inside the padded area. When none qualifies, the offset
        // stays 0. An empty list skips the loop, so the -1 step is never taken.
        while (i != size) {
            val child = requireView().findViewById<CatchRecyclerView>(R.id.zu).getChildAt(i) ?: break
            val childStart = helper.getDecoratedStart(child)
            val childEnd = helper.getDecoratedEnd(child)
            // The child first has to overlap the padded area at all.
            if (childStart < end && childEnd > start) {
                // Only a child lying wholly between start and end supplies the offset.
                val isHead = childStart >= start && childEnd <= end
                if (isHead) {
                    lastPosition[1] = childStart
                    break
                }
            }
            i += inc
        }
        return lastPosition
    }

    override fun onBackPressed() {
        val folderStack = vm().folderStack
        // A stack that went up a level makes back pop one path level in the path view. Otherwise,
        // or with no stack loaded, the fragment's default back handling runs.
        if (folderStack != null && folderStack.back()) {
            requireView().findViewById<PenDrivePathView>(R.id.xm).pop()
            listFragmentDelegate.getStateView()?.showEmpty(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A row carries at most one kind of content that is acted on, with folder checked first, then
     * video, then audio.
     */
    override fun onItemClick(view: View?, data: PenDriveFile?, position: Int) {
        val folderInfo = data?.folder
        val videoInfo = data?.videoInfo
        val audioInfo = data?.audioInfo
        if (folderInfo != null) {
            val folderStack = vm().folderStack ?: return
            val child = folderInfo.documentFile
            // The current folder's position is saved before leaving, so the changeListener can
            // restore it when back returns here.
            positionMap[folderStack.currentFolder] = getRecyclerViewLastPosition()
            // The child's old entry is dropped so that entering a folder always starts at the top.
            positionMap.remove(child)
            // The path view and the folder stack are advanced together, matching onBackPressed,
            // which pops both.
            requireView().findViewById<PenDrivePathView>(R.id.xm).jumpChild(child)
            folderStack.enterFolder(child)
            listFragmentDelegate.getStateView()?.showEmpty(false)
        } else if (videoInfo != null) {
            // A tapped row plays now rather than queueing next.
            playerVideo(videoInfo, view, false)
        } else if (audioInfo != null) {
            playerAudio(audioInfo)
        }
    }

    /**
     * Plays from the current folder's audio list, starting at the tapped song. indexOfFirst gives
     * -1 when the id is absent, and that value is passed on unchanged.
     */
    private fun playerAudio(musicInfo: AudioInfo) {
        EventTracker.getInstance()
            .logEventPairs("song_list_action", "act", "click_song", "page", "usb")
        vm().curFolder?.let { uiFolderUsb ->
            uiFolderUsb.audioInfo?.let { audioList ->
                val position = audioList.indexOfFirst { it.id == musicInfo.id }
                val songList = UIAudioRepository.toUIAudioInfoList(audioList).toMutableList()
                CommonUtils.startMusicPlayer(requireActivity(), songList, position, "", true)
            }
        }
    }

    /**
     * Plays the current folder's videos from the tapped one, using the row's image view and the
     * last path segment name as extra arguments. Nothing plays when the folder or its video list
     * is null.
     */
    fun playerVideo(videoInfo: VideoInfo, view: View?, playNext: Boolean) {
        EventTracker.getInstance().logPageTypeEvent(
            "video_list_action", "usb", "click_video",
            vm().curFolder?.originFolder?.name ?: ""
        )
        vm().curFolder?.let { curFolder ->
            curFolder.videoInfo?.let { videoList ->
                val position = videoList.indexOfFirst { it.id == videoInfo.id }
                val vice = requireView().findViewById<PenDrivePathView>(R.id.xm)
                    .lastPathName()
                PlayerHelper.playVideoInfos(
                    requireContext(),
                    videoList,
                    position,
                    view?.findViewById<ImageView>(R.id.p5),
                    vice,
                    playNext
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Leaves the screen when the device for the key disappeared while the fragment was paused.
        PenDriveManager.getDevice(penDriverKey) ?: kotlin.run {
            findNavController().navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the add in initView, so the observer does not outlive this view.
        PenDriveManager.usbListeners.remove(actionListener)
    }

    companion object {
        /**
         * The kind value selects which PenDriveFile field must be non-null. matches dereferences
         * item with !!, so it expects a non-null item.
         */
        class FileFilterPredicate private constructor(private val kind: Int) :
            RecyclerViewBinder.ItemDataTypeTeller<PenDriveFile> {
            companion object {
                val folderFilter = FileFilterPredicate(
                    0
                )
                val videoFilter = FileFilterPredicate(
                    1
                )
                val audioFilter = FileFilterPredicate(
                    2
                )
            }

            override fun matches(item: PenDriveFile?): Boolean {
                return when (kind) {
                    0 -> item!!.folder != null
                    1 -> item!!.videoInfo != null
                    2 -> item!!.audioInfo != null
                    else -> throw NullPointerException()
                }
            }
        }

        /**
         * Passed to loadPenDriveData as the type predicate; it tests the item's class, not a
         * PenDriveFile field.
         */
        class FileTypeFilter private constructor(private val kind: Int) :
                (Any?) -> Boolean {
            companion object {
                val videoTypeFilter = FileTypeFilter(
                    0
                )
                val audioTypeFilter = FileTypeFilter(
                    1
                )
                val anyTypeFilter = FileTypeFilter(
                    2
                )
            }

            override fun invoke(t: Any?): Boolean {
                return when (kind) {
                    0 -> t is VideoInfo
                    1 -> t is AudioInfo
                    2 -> true
                    else -> throw NullPointerException()
                }
            }
        }

        /**
         * Holds no state, so one instance serves all folder rows. It shows the folder's document
         * name and hides two other views of the row layout.
         */
        object FolderItemBinder :
            RecyclerViewBinder.ItemDataBinder<PenDriveFile> {
            override fun bind(
                parent: RecyclerView,
                item: RecyclerViewBinder.ItemHolder,
                data: PenDriveFile?,
                position: Int
            ) {
                val uiFolder = data?.folder ?: return
                val holder = item as RecyclerViewBinder.BinderViewHolder
                holder.getView<ImageView>(R.id.pp).visibility =
                    View.GONE
                holder.setValue(
                    R.id.a99,
                    uiFolder.documentFile.name
                )
                holder.getView<TextView>(R.id.a95).visibility =
                    View.GONE
            }
        }

        /**
         * Keeps the fragment to reach its view model and lifecycleScope. The copy work runs in
         * that scope and binds the row later through AudioItemBinder.
         */
        class AudioHolder(val fragment: PenDriveFragment) :
            RecyclerViewBinder.ItemDataBinder<PenDriveFile> {
            override fun bind(
                parent: RecyclerView,
                item: RecyclerViewBinder.ItemHolder,
                data: PenDriveFile?,
                position: Int
            ) {
                // The title is set only for a row that carries audioInfo. A null data fails at !!.
                val audioInfo = data!!.audioInfo ?: return
                val name = audioInfo.title
                (item as RecyclerViewBinder.BinderViewHolder).setValue(
                    R.id.ab0,
                    name
                )
                fragment.vm().penDriveDevice?.copyAudio(
                    fragment.lifecycleScope, audioInfo,
                    AudioItemBinder(this, item, audioInfo, position, data)
                )
            }
        }

        /**
         * The video counterpart of AudioHolder. The callback VideoItemBinder also receives the
         * parent RecyclerView.
         */
        class VideoHolder(public val fragment: PenDriveFragment) :
            RecyclerViewBinder.ItemDataBinder<PenDriveFile> {
            override fun bind(
                parent: RecyclerView,
                item: RecyclerViewBinder.ItemHolder,
                data: PenDriveFile?,
                position: Int
            ) {
                val videoInfo = data!!.videoInfo ?: return
                val name = videoInfo.title
                val holder = item as RecyclerViewBinder.BinderViewHolder
                holder.setValue(
                    R.id.a99, name
                )
                // Without a device in the view model only the title is bound; with one, copyVideo
                // runs in the fragment's lifecycleScope.
                fragment.vm().penDriveDevice?.copyVideo(
                    fragment.lifecycleScope,
                    videoInfo,
                    VideoItemBinder(
                        this@VideoHolder, videoInfo, holder, data, parent
                    )
                )
            }
        }

    }

}
