package com.galrifen.player.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.MimeTypeUtils
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.ShareProvider
import com.galrifen.player.bean.ui.UIDateVideo
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.bean.ui.UISelectableItem
import com.galrifen.player.helper.NotDisplayTipHelper
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.music.ui.dialog.FileRenameDialog
import com.galrifen.player.mvp.BasePresenter
import com.galrifen.player.mvp.IEditPresenter
import com.galrifen.player.mvp.contract.VideoEditView
import com.galrifen.player.mvp.model.VideoEditModel
import com.galrifen.player.repository.VirtualFolderRepository
import com.galrifen.player.transfer.TransferHelper
import com.galrifen.player.ui.adapter.ISelectAdapter
import com.galrifen.player.ui.adapter.SelectableFolderGridAdapter
import com.galrifen.player.ui.adapter.SelectableVideoGridAdapter
import com.galrifen.player.ui.dialog.CreateVideoPlaylistDialog
import com.galrifen.player.ui.dialog.DeleteSourceFileDialog
import com.galrifen.player.ui.dialog.FileInformationDialog
import com.galrifen.player.ui.dialog.FolderInformationDialog
import com.galrifen.player.ui.dialog.NotDisplaySonDialog
import com.galrifen.player.ui.dialog.PrivacyMoveInDialog
import com.galrifen.player.ui.dialog.PrivacyMoveOutDialog
import com.galrifen.player.ui.dialog.VideoOperationDialog
import com.galrifen.player.utils.DeleteConfirmHelper
import com.galrifen.player.utils.EventTracker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class VideoEditPresenter(view: VideoEditView?, var fragment: Fragment? = null) :
    BasePresenter<VideoEditView, VideoEditModel>(view), IEditPresenter {

    override var mModel: VideoEditModel? = VideoEditModel()
    var selectArray: MutableList<Int> = mutableListOf()// 选中的下标
    override var iSelectAdapter: ISelectAdapter<*>? = null
    var tempData: MutableList<UISelectableItem>? = null
    var editType = 0
    var curPlaylistId = ""
    var mActionListener: ((Boolean) -> Unit)? = null

    /**
     * The adapter is built once. Later calls return it unchanged whatever editType and dataList
     * are given. Types 0–3 and 5 get the video grid adapter, and 4 gets the folder adapter.
     */
    override fun getAdapter(editType: Int, dataList: List<Any>): BaseQuickAdapter<*, *> {
        this.editType = editType
        if (iSelectAdapter == null) {
            if (editType == 0 || editType == 1 || editType == 2 || editType == 3 || editType == 5) {
                val mVideoAdapter =
                    SelectableVideoGridAdapter(dataList as MutableList<com.chad.library.adapter.base.entity.MultiItemEntity>,
                        countFile = { countFileCount(it) })
                mVideoAdapter.setOnItemClickListener { _, _, _ -> }
                iSelectAdapter = mVideoAdapter
            } else if (editType == 4) {
                val mVideoAdapter = SelectableFolderGridAdapter(
                    dataList as MutableList<com.chad.library.adapter.base.entity.MultiItemEntity>,
                    countFileCount = { countFileCount(it) })
                mVideoAdapter.setOnItemClickListener { _, _, _ -> }
                iSelectAdapter = mVideoAdapter
            }
        }
        return iSelectAdapter as BaseQuickAdapter<*, *>
    }

    /**
     * Type 5 follows the saved view mode: 1 gives a list, anything else a 2-column grid. Types 0
     * and 1 give a list, 2 and 3 a 2-column grid, and 4 a 3-column grid. Any other value falls
     * back to a list.
     */
    override fun getLayoutMangager(editType: Int, context: Context): RecyclerView.LayoutManager {
        val varifyStorage = Environment.getDataDirectory().freeSpace
        var manager: LinearLayoutManager? = null
        this.editType = editType
        if (editType == 5) {
            if (ViewModePrefs.getDefaultViewMode() == 1) {
                manager = LinearLayoutManager(context)
            } else {
                manager = GridLayoutManager(context, 2).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return 1
                        }
                    }
                }
            }
        } else if (editType == 0 || editType == 1) {
            manager = LinearLayoutManager(context)
        } else if (editType == 2 || editType == 3) {
            manager = GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return 1
                    }
                }
            }
        } else if (editType == 4) {
            manager = GridLayoutManager(context, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return 1
                    }
                }
            }
        }
        return manager ?: LinearLayoutManager(context)
    }

    override fun selectOne(pos: Int) {
        // Elvis binds tighter than the comparison, so this reads (size ?: 0) <= pos. Out-of-range
        // positions are ignored. With no adapter, every position is ignored.
        if (iSelectAdapter?.data?.size ?: 0 <= pos) {
            return
        }
        if (iSelectAdapter?.data?.get(pos) != null) {
            val itemList = iSelectAdapter?.data!!
            itemList[pos].setSelected(
                !itemList[pos].getSelected()
            )
            // The index list is rebuilt from the item flags instead of being toggled. It therefore
            // stays in ascending order and always matches what the adapter shows.
            selectArray = mutableListOf<Int>().apply {
                for (index in itemList.indices) {
                    if (itemList[index].getSelected()) {
                        this.add(index)
                    }
                }
            }

            mView?.selectPosition(selectArray)
        }

    }

    override fun selectAll() {
        // The selection clears when its size equals getRealSize. Otherwise every item is marked
        // selected, header-type items included.
        val isSelected = selectArray.size != getRealSize()
        selectArray = mutableListOf<Int>()
        iSelectAdapter?.data?.let {
            for (index in it.indices) {
                it[index].setSelected(isSelected)
                if (it[index].getSelected()) {
                    selectArray.add(index)
                }
            }
        }
        mView?.selectPosition(selectArray)
        iSelectAdapter?.notifyDataSetChanged()
    }

    override fun deleteFile() {
        // This takes a snapshot of the list before deletion changes it.
        tempData = mutableListOf<UISelectableItem>()
        tempData!!.addAll(iSelectAdapter?.data ?: emptyList())

        GlobalScope.launch(Dispatchers.Main) {
            // The selection is resolved before loading is shown. Folder entries are expanded into
            // their videos inside this suspend call.
            val uiList = deleteUiModelList()
            mView?.showLoading()
            deleteFile(uiList) {
                mView?.hideLoading()
                if (it) {
                    iSelectAdapter?.let { adapter ->
                        val itemList = adapter.data
                        if (itemList != null) {
                            // Videos are removed from the shared list only when it holds
                            // date-video items, judged by the first element. Folder lists rely on
                            // navigateUp instead.
                            if (itemList.size > 0 && itemList[0] is UIDateVideo) {
                                UiVideoHelper.removeVideos(uiList, itemList as MutableList<UISelectableItem>)
                            }
                            mView?.navigateUp()
                            ToastUtils.showText(context!!.getString(R.string.gk))

                            // Listeners receive the deleted VideoInfo list, then a separate
                            // history refresh.
                            EventBus.getDefault().post(EventMessage("video_delete", uiList))
                            EventBus.getDefault().post(EventMessage("video_history_update"))
                        }

                    }

                } else {
                    ToastUtils.showText(context!!.getString(R.string.gd))
                }
            }
        }

    }

    override fun deleteHistory() {
        GlobalScope.launch(Dispatchers.Main) {
            val uiList = deleteUiModelList()
            val tempItemList = mutableListOf<UISelectableItem>()
            iSelectAdapter?.data?.forEach {
                tempItemList.add(it)
            }

            deleteHistory(uiList) {
                if (it) {
                    mView?.navigateUp()
                    ToastUtils.showText(context!!.getString(R.string.gk))
                    // The selection is cleared so the view's counters match the shrunken list.
                    selectArray = mutableListOf()
                    mView?.selectPosition(selectArray)
                    iSelectAdapter?.let { adapter ->
                        val itemList = adapter.data
                        if (itemList != null) {
                            if (itemList.size > 0 && itemList[0] is UIDateVideo) {
                                UiVideoHelper.removeVideos(uiList, itemList as MutableList<UISelectableItem>)
                            }
                            iSelectAdapter?.notifyDataSetChanged()
                        }

                    }
                }
            }
        }

    }

    override fun share() {

        // This is tracked with "1" before checking that exactly one item is selected.
        EventTracker.getInstance().trackEditAction(mView?.fromAction(), "share", "1")

        // This is null unless exactly one item is selected and it carries a VideoInfo.
        val itemEntity = getSingleSelectUIDateVideo()
        if (itemEntity != null && itemEntity.videoInfo != null && context != null) {
            val uiDateVideo = itemEntity.videoInfo!!
            // For YouTube entries, the path is appended after "watch?v=" and sent as text. No file
            // is shared.
            if (uiDateVideo.isYouTube()) {
                ShareUtils.shareText(
                    context!!,
                    context!!.resources.getString(R.string.a49),
                    context!!.resources.getString(R.string.a48)
                        .toString() + "https://m.youtube.com/watch?v=" + uiDateVideo.getPath()
                )
            } else {
                // Local files are shared as a file through the ShareProvider authority. The path
                // must be non-null.
                ShareUtils.shareFile(
                    context!!,
                    uiDateVideo.getPath()!!,
                    ShareProvider.getAuthority(),
                    context!!.resources.getString(R.string.a49)
                )
                // Size is reported in MB, for example 52428800 → "50.0". Duration is divided by
                // 1000, for example 95000 → "95".
                EventTracker.getInstance().trackEvent(
                    "share_video",
                    "from",
                    "video_edit_page",
                    "size",
                    (uiDateVideo.getSize() / 1024f / 1024f).toString(),
                    "time",
                    (uiDateVideo.getDurationTime() / 1000).toString(),
                    "format",
                    MimeTypeUtils.getFormat(uiDateVideo.getPath()!!),
                    "is_encrypt",
                    if (uiDateVideo.isEncrpypted() == true) "1" else "0"
                )
            }
        }
    }

    override fun rename() {
        // This acts on the first selected item. Because findFirstSelect falls back to 0, item 0 is
        // used when nothing is selected.
        val selectIndex = findFirstSelect()
        if (iSelectAdapter?.data?.get(selectIndex) is UIDateVideo) {
            val itemValur = iSelectAdapter?.data?.get(selectIndex)
            val itemUiDateVideo = itemValur as UIDateVideo
            val uiDateVideo = itemUiDateVideo.videoInfo ?: return
            getActivity() ?: return
            rename(uiDateVideo) {
                if (it) {
                    if (it) {
                        ToastUtils.show(R.string.w2)
                        iSelectAdapter?.notifyItemChanged(selectIndex)
                    } else {
                        ToastUtils.show(R.string.w1)
                    }
                }
            }
        }
    }

    /**
     * The playlist removal runs on IO. Navigation happens on Main only after the removal returns.
     */
    fun removePlaylist(playlistId: String, videoList: List<VideoInfo>) {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                VideoDataManager.removeFromPlaylist(playlistId, *videoList.map { it.getId() }.toTypedArray())
            }
            mView?.navigateUp()
        }
    }

    /**************************************************************************************/
    fun showRenameDialog(uiDateVideo: VideoInfo, callback: (success: Boolean) -> Unit) {
        val activity = getActivity() as? AppCompatActivity ?: return
        FileRenameDialog(activity,
            getOriginalName(uiDateVideo),
            confirmCallback = { newName, dialog ->
                val uiDateVideoPath = uiDateVideo.getPath()
                val uiDateVideoName = uiDateVideo.getTitle()!!
                val fixName = if (uiDateVideoName.contains(".")) {
                    // The title keeps its extension, because everything before the last dot is
                    // replaced by the new name. For example, "clip.mp4" renamed to "trip" gives
                    // "trip.mp4", and "a.b.mkv" gives "trip.mkv". A title without a dot takes the
                    // new name as is.
                    val posi = uiDateVideoName.lastIndexOf(".")

                    (uiDateVideoName.replaceRange(0..posi - 1, newName)).toString()

                } else {
                    newName
                }

                if (uiDateVideoName == fixName) {
                    dialog.dismiss()
                }
                if (isNativeVideo(uiDateVideo)) {
                    // This is the directory part of the path, for example "/sdcard/Movies/a.mp4" →
                    // "/sdcard/Movies". When the only slash is at index 0, or there is none, the
                    // whole path is kept.
                    val parentPath = uiDateVideoPath?.let {
                        val posi = if (it.lastIndexOf("/") > 0) {
                            it.lastIndexOf("/")
                        } else {
                            it.length
                        }
                        it.substring(0, posi)
                    }
                    val path = "${parentPath}${File.separator}${fixName}"
                    var isExists = false
                    try {
                        // An exception from the file check counts as "does not exist".
                        isExists = File(path).exists()
                    } catch (e: java.lang.Exception) {
                    }

                    // Name collisions are checked only for local videos. Returning here keeps the
                    // dialog open so another name can be entered.
                    if (isExists) {
                        mView?.showMessage(context!!.getString(R.string.a01))
                        return@FileRenameDialog
                    }
                }

                renameAction(activity, uiDateVideo, fixName, callback)
                dialog.dismiss()
                EventTracker.getInstance().trackEditAction(mView?.fromAction(), "rename", "1")

            },
            cancelCallback = {
            }).show()
    }

    fun renameAction(
        activity: FragmentActivity,
        uiDateVideo: VideoInfo,
        name: String,
        resultCallback: (success: Boolean) -> Unit
    ) {
        VideoDataManager.renameVideo(activity, uiDateVideo, name, { success ->
            resultCallback.invoke(success)
        })
    }

    fun moveToPrivacyDialog() {
        val uiModelList = getSelectList { (it as? UIDateVideo)?.videoInfo } as List<VideoInfo>
        val pathList = mutableListOf<String>()
        uiModelList.forEach {
            pathList.add(it.getPath()!!)
        }
        moveToPrivacyDialog(pathList, "video_edit")
    }

    fun moveOutPrivacySelectFiles() {
        val selectList = getSelectList { (it as? UIDateVideo)?.videoInfo } as List<VideoInfo>
        val pathList = selectList.map { it.getPath()!! }
        moveOutPrivacy(pathList) {
            mView?.navigateUp()
        }
    }

    private fun moveOutPrivacy(list: List<String>, onMoved: (() -> Unit)? = null) {
        PrivacyMoveOutDialog(context!!, list, onMoved).show()
    }

    fun showSelectPlaylistDialog() {
        val selectList = getSelectList { (it as? UIDateVideo)?.videoInfo }
        val list = selectList as MutableList<VideoInfo>
        // "3" means the selection covers every countable item, "1" a single item, and "2" anything
        // else. With exactly one item selected out of one, "3" wins because it is checked first.
        val type = when {
            list.size >= getRealSize() -> "3"
            list.size == 1 -> "1"
            else -> "2"
        }
        EventTracker.getInstance().trackEditAction(mView?.fromAction(), "add_playlist", type)
        showSelectPlaylistDialog(list, "edit_page_bottom")
    }

    fun showSelectPlaylistDialog(videoList: List<VideoInfo>, from: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val activity = getActivity()
            if (activity !is AppCompatActivity) {
                return@launch
            }
            val items = ArrayList<BottomListDialog.ListItem>()
            val playlists = ArrayList<Playlist>()
            // Playlists are read off the main thread. The dialog is built back on Main.
            withContext(Dispatchers.IO) {
                playlists.addAll(VideoDataManager.getVideoPlaylists())
            }
            for (playlist in playlists) {
                items.add(BottomListDialog.ListItem(R.drawable.sd, playlist.getName()))
            }
            val newPlaylistName = CommonEnv.getContext().getString(R.string.o9)
            items.add(BottomListDialog.ListItem(R.drawable.sa, newPlaylistName))
            AnalyticsHelper.getInstance().trackEvent("playlist_select_dialog", "act", "page_view", "from", from)
            val builder = BottomListDialog.Builder(activity)
            builder.setItems(items)
            builder.setOnItemClickListener { _: BottomListDialog, position: Int, _: BottomListDialog.ListItem ->
                if (position == playlists.size) {
                    AnalyticsHelper.getInstance().trackEvent(
                        "playlist_select_dialog", "act", "new_playlist", "result", "new_playlist",
                        "from", from
                    )
                    // The videos go into the new playlist only once it has been created.
                    CreateVideoPlaylistDialog(from = from, onCreated = { playlist: Playlist ->
                        VideoDataManager.addToPlaylist(playlist.getId(), *videoList.map { it.getId() }.toTypedArray())
                    }).show(activity.supportFragmentManager, "")
                } else {
                    AnalyticsHelper.getInstance().trackEvent(
                        "playlist_select_dialog", "act", "exist_playlist", "result",
                        playlists[position].getName(), "from", from
                    )
                    val playlistId = playlists[position].getId()
                    ToastUtils.show(R.string.af)
                    VideoDataManager.addToPlaylist(playlistId, *videoList.map { it.getId() }.toTypedArray())
                }
            }
            BottomListDialog(builder).show()
        }
    }

    override fun collection() {
        (getSelectList { (it as? UIDateVideo)?.videoInfo } as? List<VideoInfo>)?.let { selectList ->
            collection(
                selectList
            ) { result ->
                EventBus.getDefault().post(EventMessage("video_collection_update", selectList))
                ToastUtils.show(if (result) R.string.a2j else R.string.a3o)
                // Only the selected rows are redrawn, to show their new favourite state.
                selectArray.forEach {
                    iSelectAdapter?.notifyItemChanged(it)
                }

            }
        }
    }

    fun collection(
        selectList: List<VideoInfo>,
        callBack: (Boolean) -> Unit
    ) {
        // Favourites are added when at least one selected video is not yet collected, and removed
        // only when all of them are. For example, with 3 selected and 2 collected, all 3 end up
        // collected. With all 3 collected, all 3 are removed.
        val addCollection = (selectList.count {
            isCollection(it)
        }) != selectList.size


        // The count type comes from selectArray, not from selectList. Calls made through
        // showOperationDialog therefore report the current edit selection.
        val type = when {
            selectArray.size >= getRealSize() -> "3"
            selectArray.size == 1 -> "1"
            else -> "2"
        }

        EventTracker.getInstance().trackEditAction(
            mView?.fromAction(), if (addCollection) "add_favorite" else "del_favorite", type
        )
        val dbSelectList = mutableListOf<VideoInfo>()
        selectList.forEach {
            // Only videos whose state actually changes are changed in memory and passed to the
            // database. Videos already in the target state are left alone.
            if (isCollection(it) != addCollection) {
                dbSelectList.add(it)
                if (addCollection) {
                    // A favourite is stored as a cross-reference to the fixed
                    // "collection_palylist_id" playlist. The in-memory item is updated before the
                    // database write.
                    it.setCollectionInfo(
                        PlaylistCrossRef(
                            "collection_palylist_id",
                            it.getId()
                        )
                    )
                } else {
                    it.setCollectionInfo(null)
                }
            }
        }

        // The database write runs on IO. The callback runs on Main with the direction: true means
        // added, false means removed.
        GlobalScope.launch(Dispatchers.IO) {
            VideoDataManager.updateCollection(dbSelectList)
            withContext(Dispatchers.Main) {
                callBack(addCollection)
            }
        }
    }

    fun deleteHistory(deleteList: List<VideoInfo>, callBack: (Boolean) -> Unit) {
        val type = when {
            selectArray.size >= getRealSize() -> "3"
            selectArray.size == 1 -> "1"
            else -> "2"
        }

        EventTracker.getInstance().trackEditAction(
            mView?.fromAction(), "delete", type
        )

        // An empty list never invokes callBack, so the caller's success path is skipped.
        if (deleteList.size > 0) {
            VideoDataManager.deleteHistory(*deleteList.map { it.getId() }.toTypedArray())
            callBack.invoke(true)
        }

    }

    fun deleteFile(deleteList: List<VideoInfo>, callBack: (Boolean) -> Unit) {
        val type = when {
            selectArray.size >= getRealSize() -> "3"
            selectArray.size == 1 -> "1"
            else -> "2"
        }

        EventTracker.getInstance().trackEditAction(
            mView?.fromAction(), "delete_file", type
        )
        // An empty list never invokes callBack.
        if (deleteList.size > 0) {
            var folderPath: String? = null
            // Without broad external access, the path of the first file that needs permission is
            // used to ask for it. If no file needs it, deletion starts straight away.
            if (!CommonUtils.isExtAccessGranted()) {
                folderPath =
                    deleteList.find { ExtFileHelper.needRequestPermission(File(it.getPath()!!), context!!) }?.getPath()
            }
            if (folderPath == null) {
                deleteAction(deleteList) {
                    callBack(it)
                }
            } else {
                requestExtPermission(folderPath) {
                    if (it) {
                        deleteAction(deleteList) {
                            callBack(it)
                        }
                    } else {
                        // A refused permission reports failure and deletes nothing.
                        callBack(false)
                    }
                }
            }

        }
    }

    /**
     * A fragment (the view itself if it is one, else the stored fragment) and a FragmentActivity
     * are both required. If either is missing, the callback is never invoked.
     */
    private fun requestExtPermission(path: String?, callback: ((Boolean) -> Unit)?) {
        val fragment = if (mView is Fragment) mView as Fragment else this.fragment
        val activity = getActivity()
        if (activity != null && fragment != null && activity is FragmentActivity) {
            if (CommonUtils.isExtAccessGranted()) {
                callback?.invoke(true)
            } else {
                ExtFileHelper.requestPermission(activity, path) {
                    callback?.invoke(it)
                }
            }
        }
    }

    /**
     * delete action
     */
    fun deleteAction(list: List<VideoInfo>, callback: (Boolean) -> Unit) {
        // The selection indices are dropped before deleting, because positions shift once items
        // are removed.
        iSelectAdapter?.notifyDataSetChanged()
        selectArray = mutableListOf()
        // The target activity comes from the activity stack, not from getActivity. If the top
        // activity is not a FragmentActivity, nothing is deleted and callback is never called.
        val activity = ActivityStack.getInstance().currentActivity as? FragmentActivity
            ?: return
        VideoDataManager.deleteVideos(activity, {
            callback(it)
        }, *list.toTypedArray())
    }

    override fun showFileInfo() {
        val selectItem = findFirstSelect()
        // This guards an empty or missing adapter, where the fallback index 0 would not exist.
        if (selectItem >= (iSelectAdapter?.data?.size ?: 0)) {
            return
        }
        if (iSelectAdapter?.data?.get(selectItem) is UIDateVideo) {
            val itemValur = iSelectAdapter?.data?.get(selectItem)
            val itemUiDateVideo = itemValur as UIDateVideo
            val uiDateVideo = itemUiDateVideo.videoInfo ?: return
            showFileInfo(
                uiDateVideo,
                mView?.fromAction() ?: ""
            )
        } else {
            // Any item that is not a UIDateVideo is treated as a UIFolder.
            val itemValur = iSelectAdapter?.data?.get(selectItem)
            val uiFolder = itemValur as UIFolder?

            getActivity()?.let {
                if (uiFolder != null) {
                    FolderInformationDialog(it, uiFolder).show()
                }
            }

            EventTracker.getInstance().trackEditAction(mView?.fromAction(), "check", "1")
        }
    }

    fun showFileInfo(
        videoInfo: VideoInfo,
        page: String
    ) {
        getActivity()?.let {
            FileInformationDialog(
                it, videoInfo, page
            ).show()
            EventTracker.getInstance().trackEditAction(mView?.fromAction(), "check", "1")
        }
    }

    fun showOperationDialog(
        lifecycleScope: LifecycleCoroutineScope,
        videoInfo: VideoInfo,
        page: String,
        isHistory: Boolean,
        renameCallBack: (Boolean) -> Unit,
        deleteCallBack: (Boolean) -> Unit,
        collectionCallBack: (Boolean) -> Boolean,
        mutePlayCallBack: () -> Unit,
        from: String? = null,
        notDisplayCallBack: ((Boolean) -> Unit)? = null,
        moreCallBack: ((Boolean) -> Unit)? = null
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            val activity = getActivity() as? AppCompatActivity ?: return@launch
            VideoOperationDialog(activity, videoInfo, page, from).apply {
                onMutePlay = { mutePlayCallBack() }
                onRename = { rename(videoInfo, renameCallBack) }
                onDelete = { showDeleteDialog(isHistory, listOf(videoInfo), deleteCallBack) }
                // The Boolean returned by collectionCallBack is not used.
                onCollection = { collection(listOf(videoInfo)) { collectionCallBack(it) } }
                onNotDisplay = {
                    videoInfo.getPath()?.let { notDisplayFiles(listOf(it), from, notDisplayCallBack) }
                }
                onShowInfo = { showFileInfo(videoInfo, page) }
            }.show()
        }
    }

    fun rename(videoInfo: VideoInfo, callBack: (success: Boolean) -> Unit) {
        // The dialog opens only after external access is available. Refusal reports false without
        // showing it.
        requestExtPermission(videoInfo.getPath()) {
            if (it) {
                showRenameDialog(videoInfo, callBack)
            } else {
                callBack(false)
            }
        }
    }

    fun showDeleteDialog(
        isHistory: Boolean,
        videoInfo: List<VideoInfo>,
        callBack: (Boolean) -> Unit
    ) {

        getActivity()?.let {
            if (it !is AppCompatActivity) return

            if (isHistory) {
                // The user chooses here: true deletes the source files, false only removes the
                // history entries. isNativeVideo reads videoInfo[0], so the list must not be
                // empty.
                DeleteSourceFileDialog(
                    it,
                    isNativeVideo(videoInfo[0]),
                    {
                        if (it) {
                            deleteFile(videoInfo) { callBackSuc ->
                                callBack.invoke(callBackSuc)
                            }
                        } else {
                            deleteHistory(videoInfo) { callBackSuc ->
                                callBack.invoke(callBackSuc)
                            }
                        }
                    },
                    {}
                ).show()
            } else {
                // Outside history, deletion always removes files after confirmation. Every path
                // must be non-null.
                DeleteConfirmHelper.deleteWithConfirm(
                    it,
                    PublishType.VIDEO,
                    videoInfo.map { it.getPath()!! }
                ) {
                    deleteFile(videoInfo) { callBackSuc ->
                        callBack.invoke(callBackSuc)
                    }
                }
            }
        }
    }

    fun showRemovePlaylistDialog(
        playlistId: String,
        videoList: List<VideoInfo>,
        callBack: (Boolean) -> Unit
    ) {
        var realNative = false
        getActivity()?.let {
            if (it !is AppCompatActivity) return

            val dialogTitle = it.resources.getString(R.string.ui)
            val dialogContent = it.resources.getString(R.string.uj)
            val dialogCancel = it.resources.getString(R.string.gv)
            // The source-file choice is offered when any of the videos is local.
            realNative = videoList.find {
                isNativeVideo(it)
            } != null


            DeleteSourceFileDialog(
                it,
                realNative,
                {
                    if (it) {
                        deleteFile(videoList) { callBackSuc ->
                            callBack.invoke(callBackSuc)
                        }
                    } else {
                        // Removing from the playlist alone never invokes callBack.
                        removePlaylist(
                            playlistId = playlistId,
                            videoList = videoList
                        )
                    }
                },
                {},
                dialogTitle,
                dialogContent,
                dialogCancel
            ).show()
        }
    }

    fun moveToPrivacyDialog(
        paths: List<String>,
        from: String
    ) {
        getActivity()?.let {
            if (it !is AppCompatActivity) return
            // Only paths[0] is reported to analytics, so paths must not be empty.
            PrivacyMoveInDialog(
                it,
                paths,
                "video",
                onDataApplied = {
                    mView?.navigateUp()

                    val path = paths[0]
                    val originFile = File(path)
                    EventTracker.getInstance().trackEvent(
                        "private_video_move", "act", "move_in_outside", "page_from", from,
                        "item_src",
                        originFile.parent,
                        "source_path",
                        if (ExtFileHelper.isExtSdFile(originFile)) "1" else "0"
                    )
                }
            ).show()
        }
    }

    fun notDisplayFiles() {
        if (editType == 4) {
            // In folder mode the dialog passes its own path list back, and that list is then
            // hidden. The view must supply a fragment manager.
            val selectList = getSelectList { it as? UIFolder } as List<UIFolder>
            val dialog: DialogFragment = NotDisplaySonDialog(selectList) {
                notDisplayFiles(it)
            }
            dialog.show(mView!!.fragmentManager()!!, "NotDisplaySonDialog")
        } else {
            val selectList = getSelectList { (it as? UIDateVideo)?.videoInfo } as List<VideoInfo>
            val pathList = selectList.mapNotNull { it.getPath() }
            notDisplayFiles(pathList)
        }
    }

    fun notDisplayFiles(paths: List<String>, from: String? = null, callback: ((Boolean) -> Unit)? = null) {
        NotDisplayTipHelper.show(getActivity(), "video") { confirmed ->
            callback?.invoke(confirmed)
            if (confirmed) {
                // 用 | 拼接所有路径
                val builder = StringBuilder()
                // For example, ["/a/x.mp4", "/a/y.mp4"] becomes "/a/x.mp4|/a/y.mp4". No separator
                // is added after the last path.
                paths.forEachIndexed { index, path ->
                    builder.append(path)
                    if (index != paths.size - 1) {
                        builder.append("|")
                    }
                }
                // Folders are written in an IO coroutine. Plain paths go through
                // addNotDisplayPaths, which returns its own Job. Both branches give a Job, so the
                // tracking below can wait on it.
                val job: Job = if (editType == 4) {
                    GlobalScope.launch(Dispatchers.IO) {
                        VideoDataManager.addNotDisplayFolders(paths)
                    }
                } else {
                    VideoDataManager.addNotDisplayPaths(paths)
                }
                mView?.navigateUp()
                EventBus.getDefault().post(EventMessage("video_add_not_display"))
                // The analytics event fires only after the write has finished. navigateUp and the
                // EventBus post above do not wait for it.
                GlobalScope.launch {
                    job.join()
                    EventTracker.getInstance().trackEvent(
                        "not_display", "from", from ?: "", "path", builder.toString()
                    )
                }
            }
        }
    }

    fun transferFiles(list: List<VideoInfo>, from: String) {
        getActivity()?.let { TransferHelper.transferFiles(it, list, from) }
    }

    fun transferSelectedFiles() {
        val selectList = getSelectList { (it as? UIDateVideo)?.videoInfo } as List<VideoInfo>
        transferFiles(selectList, "video_edit")
    }

    fun transferSelectedFolders() {
        // Folder contents are fetched with a suspend call, so they are gathered in a coroutine
        // before transferring.
        MainScope().launch {
            val videoList = mutableListOf<VideoInfo>()
            iSelectAdapter?.data?.forEach { item ->
                if (item.getSelected() && item is UIFolder) {
                    videoList.addAll(VirtualFolderRepository.getFolderVideos(item))
                }
            }
            transferFiles(videoList, "folder_edit")
        }
    }

    /**
     * 获取第一个点击的位置
     */
    private fun findFirstSelect(): Int {
        var seletedIndex = 0
        for (index in 0 until iSelectAdapter!!.data.size) {
            if (iSelectAdapter!!.data[index].getSelected()) {
                seletedIndex = index
                break
            }
        }

        return seletedIndex
    }

    /**************************************************************************************/

    override fun getRealSize(): Int {
        var realSize = 0
        if (editType == 4) {
            realSize = iSelectAdapter?.data?.size ?: 0
        } else {
            iSelectAdapter?.data?.forEach { item ->
                when (item) {
                    is UIDateVideo -> if (item.itemType != -2) {
                        realSize++
                    }
                }
            }
        }
        return realSize
    }

    /**
     * Folders contribute their video counts, for example two folders with 3 and 5 videos → 8.
     * Video items count one per position. Folder mode is judged by the first item, and each
     * folder's videoList must be non-null.
     */
    fun countFileCount(positions: List<Int>): Int {
        var countFileCount = 0
        if ((iSelectAdapter?.data?.size ?: 0) > 0 && iSelectAdapter?.data?.get(0) is UIFolder) {
            // 选择文件夹
            positions.forEach {
                val itemValue = iSelectAdapter?.data?.get(it)
                val l: List<VideoInfo>? = (itemValue as UIFolder).videoList
                countFileCount += l!!.size
            }
        } else {
            countFileCount = positions.size
        }
        return countFileCount
    }

    /**
     * Folder entries are expanded through the repository, which is why this suspends. Items with
     * itemType -2 and items without a VideoInfo are skipped.
     */
    suspend fun deleteUiModelList(): List<VideoInfo> {
        val videoList = mutableListOf<VideoInfo>()
        if (iSelectAdapter?.data == null) {
            return videoList
        }
        for (index in iSelectAdapter!!.data.indices) {
            if (iSelectAdapter!!.data[index].getSelected()) {

                val uiDateVideo = iSelectAdapter!!.data[index]

                if (uiDateVideo is UIDateVideo && uiDateVideo.itemType != -2 && uiDateVideo.videoInfo != null) {
                    videoList.add(uiDateVideo.videoInfo!!)
                } else if (uiDateVideo is UIFolder) {
                    videoList.addAll(VirtualFolderRepository.getFolderVideos(uiDateVideo))
                }
            }
        }
        return videoList
    }

    fun getCommontSelectList(): List<*> {
        val mapper: (Any) -> Any? = if (editType == 4) {
            { it as? UIFolder }
        } else {
            { (it as? UIDateVideo)?.videoInfo }
        }
        return getSelectList(mapper)
    }

    /**
     * Null mapper results are dropped, so the mapper can also filter. The order follows the
     * adapter.
     */
    override fun getSelectList(mapper: ((Any) -> Any?)?): List<*> {
        val list = mutableListOf<Any>()
        iSelectAdapter?.data?.forEach { item ->
            if (item.getSelected()) {
                val value = mapper?.invoke(item)
                if (value != null) {
                    list.add(value)
                }
            }
        }
        return list
    }

    fun getOriginalName(uiDateVideo: VideoInfo): String {
        return uiDateVideo.getTitle() ?: ""
    }

    override fun isCanDeleteFile(): Boolean {
        // Folder selections always allow file deletion. Video selections need at least one local
        // video.
        if (editType == 4) {
            return true
        }
        var canDelete = false
        getSelectList { item ->
            val video = (item as? UIDateVideo)?.videoInfo
            if (video != null && isNativeVideo(video)) {
                canDelete = true
            }
            // Returning null keeps the list empty. getSelectList is used here only to visit the
            // selected items.
            null
        }
        return canDelete
    }

    override fun isLocalVideo(): Boolean {
        val video = getSingleSelectUIDateVideo()?.videoInfo
        return video != null && isNativeVideo(video)
    }

    override fun getSingleSelectUIDateVideo(): UIDateVideo? {
        if (selectArray.size != 1) {
            return null
        }
        val selectIndex = selectArray[0]
        // selectArray can lag behind the data, so the index is range-checked first.
        if (selectIndex < 0 || selectIndex >= (iSelectAdapter?.data?.size ?: 0)) {
            return null
        }
        if (iSelectAdapter?.data?.get(selectIndex) is UIDateVideo) {
            val itemValur = iSelectAdapter?.data?.get(selectIndex)
            val itemUiDateVideo = itemValur as UIDateVideo
            itemUiDateVideo.videoInfo ?: return null
            return itemUiDateVideo
        }

        return null
    }

    /**
     * The fragment's activity is preferred over the view's. Only a FragmentActivity is returned.
     */
    fun getActivity(): ComponentActivity? {
        val activity: Activity? = fragment?.activity ?: mView?.getActivity()
        return if (activity is FragmentActivity) {
            activity
        } else null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onCreate() {}

    /**
     * Selection flags live on the data items, so they are cleared here. Otherwise items reused
     * after this screen would come back still selected.
     */
    override fun onDestroy() {
        iSelectAdapter?.data?.forEach {
            it.setSelected(false)
        }
        super.onDestroy()
    }

    companion object
}
