/*
 * Drives a multi-select edit mode over a list of videos or of folders, and runs the actions on the
 * selection: delete files or history, share, rename, favourite, add to a playlist, move into or
 * out of privacy, hide and transfer. getAdapter and getLayoutMangager must run first, because they
 * set editType and create iSelectAdapter, and every later action reads the selection from it. Each
 * item's selected flag is the real selection; selectArray holds their indices, rebuilt in
 * ascending order by selectOne and selectAll. Most actions gather the selected VideoInfo objects,
 * do the work through VideoDataManager or a dialog, often in a GlobalScope coroutine, then close
 * edit mode through the view and post EventBus messages. The single-video operation menus reuse
 * the same helpers, passing a one-item list.
 */
package com.galrifen.player.mvp.presenter

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.pl.ui.utils.isNetworkVideo
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.ui.dialog.CommonImageDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.AudioRepository
import com.galrifen.pl.ui.ui.dialog.Mp3ConvertDialog
import com.galrifen.player.AppConstants
import com.galrifen.player.common.init.openAudioPlayer
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.utils.MediaTypeUtils
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.constant.OperationResult
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.datamanager.impl.deleteHistory
import com.galrifen.md.datamanager.impl.updateCollection
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.MimeTypeUtils
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.utils.isYouTube
import com.galrifen.player.bean.ui.Selectable
import com.galrifen.player.helper.NotDisplayTipHelper
import com.galrifen.player.helper.UiVideoHelper
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.music.ui.dialog.FileRenameDialog
import com.galrifen.player.mvp.BasePresenter
import com.galrifen.player.mvp.IEditPresenter
import com.galrifen.player.mvp.contract.FragmentHostView
import com.galrifen.player.mvp.model.StubModel
import com.galrifen.player.repository.VirtualFolderRepository
import com.galrifen.player.transfer.TransferHelper
import com.galrifen.player.ui.adapter.AdapterDataSource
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
import com.galrifen.player.utils.MediaFileDeleteHelper
import com.galrifen.player.utils.EventTracker
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import org.greenrobot.eventbus.EventBus

/**
 * Presenter for the edit screen. The optional fragment is preferred over the view when finding the
 * activity, and is used as the host fragment for external storage permission dialogs.
 */
class VideoEditPresenter(view: FragmentHostView?, var fragment: Fragment? = null) :
    BasePresenter<FragmentHostView, StubModel>(view), IEditPresenter {

    /**
     * Model slot declared by BasePresenter, filled with a StubModel.
     */
    override var mModel: StubModel? = StubModel()
    /**
     * Kept in ascending order because selectOne and selectAll rebuild it by scanning the adapter.
     * deleteAction and deleteHistory reset it. Its size decides the "1", "2" or "3" tracking type,
     * and getSingleSelectUIDateVideo works only when it holds exactly one index.
     */
    var selectArray: MutableList<Int> = mutableListOf()// 选中的下标
    /**
     * Created once by getAdapter and reused afterwards. Every selection read goes through its
     * data, so getAdapter must run before any action.
     */
    override var iSelectAdapter: AdapterDataSource<*>? = null
    /**
     * Snapshot of the adapter items, taken at the start of deleteFile().
     */
    var tempData: MutableList<Selectable>? = null
    /**
     * Set by getAdapter and getLayoutMangager. The value 4 switches counting, selection mapping,
     * hiding and isCanDeleteFile to their folder branches; every other value uses the video
     * branches.
     */
    var editType = 0
    var curPlaylistId = ""
    var mActionListener: ((Boolean) -> Unit)? = null

    /**
     * Builds the adapter only on the first call. Later calls return the same adapter and ignore
     * dataList, although editType is still updated.
     */
    override fun getAdapter(editType: Int, dataList: List<Any>): BaseQuickAdapter<*, *> {
        this.editType = editType
        if (iSelectAdapter == null) {
            // Types 0, 1, 2, 3 and 5 show VideoListItem data, and 4 shows UIFolder data. dataList
            // is cast unchecked, so it must hold the matching class. The two adapters get a
            // CheckedChangeLambda with 0 and with 1.
            if (editType == 0 || editType == 1 || editType == 2 || editType == 3 || editType == 5) {
                val mVideoAdapter =
                    SelectableVideoGridAdapter(dataList as List<VideoListItem>,
                        onCheckedChangeListener = CheckedChangeLambda(0, this))
                // Item clicks are given an empty listener.
                mVideoAdapter.setOnItemClickListener { _, _, _ -> }
                iSelectAdapter = mVideoAdapter
            } else if (editType == 4) {
                val mVideoAdapter = SelectableFolderGridAdapter(
                    dataList as List<UIFolder>,
                    CheckedChangeLambda(1, this))
                mVideoAdapter.setOnItemClickListener { _, _, _ -> }
                iSelectAdapter = mVideoAdapter
            }
        }
        // If the first call passes any other editType, iSelectAdapter stays null and this cast
        // throws.
        return iSelectAdapter as BaseQuickAdapter<*, *>
    }

    /**
     * Picks the layout from editType. Type 5 follows the saved default view mode: 1 gives a list,
     * anything else a 2-column grid. Types 0 and 1 give a list, 2 and 3 a 2-column grid, and 4 a
     * 3-column grid. Every grid's lookup gives each position one cell.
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
        // Any editType outside 0 to 5 falls back to a vertical list.
        return manager ?: LinearLayoutManager(context)
    }

    /**
     * Toggles one item and reports the full selection to the view. The adapter is not redrawn
     * here.
     */
    override fun selectOne(pos: Int) {
        // Positions past the end are ignored. With 3 items, pos 3 returns here.
        if (iSelectAdapter?.data?.size ?: 0 <= pos) {
            return
        }
        if (iSelectAdapter?.data?.get(pos) != null) {
            val itemList = iSelectAdapter?.data!!
            itemList[pos].setSelected(
                !itemList[pos].isSelected()
            )
            // Rebuilt from every item's flag instead of being patched, so the indices stay sorted.
            // With 1 and 3 selected, toggling 2 gives [1, 2, 3].
            selectArray = mutableListOf<Int>().apply {
                for (index in itemList.indices) {
                    if (itemList[index].isSelected()) {
                        this.add(index)
                    }
                }
            }

            mView?.selectPosition(selectArray)
        }

    }

    override fun selectAll() {
        // Works as a toggle. When the count equals getRealSize() everything is cleared; otherwise
        // everything is selected. In a list of 4 videos with no itemType -2 rows, 4 selected gives
        // false and 2 selected gives true.
        val isSelected = selectArray.size != getRealSize()
        selectArray = mutableListOf<Int>()
        iSelectAdapter?.data?.let {
            // Every item gets the flag, including itemType -2 rows, which getRealSize does not
            // count.
            for (index in it.indices) {
                it[index].setSelected(isSelected)
                if (it[index].isSelected()) {
                    selectArray.add(index)
                }
            }
        }
        mView?.selectPosition(selectArray)
        iSelectAdapter?.notifyDataSetChanged()
    }

    /**
     * Deletes the files behind the selection. Selected folders are expanded to their videos first.
     * Progress is shown while the delete runs.
     */
    override fun deleteFile() {
        tempData = mutableListOf<Selectable>()
        tempData!!.addAll(iSelectAdapter?.data ?: emptyList())

        // Runs on the main dispatcher, because deleteUiModelList may suspend on folder queries and
        // the result updates views and shows toasts.
        GlobalScope.launch(Dispatchers.Main) {
            // The list is collected before showLoading, so folder queries run before the loading
            // state appears.
            val uiList = deleteUiModelList()
            mView?.showLoading()
            deleteFile(uiList) {
                mView?.hideLoading()
                if (it) {
                    iSelectAdapter?.let { adapter ->
                        val itemList = adapter.data
                        if (itemList != null) {
                            // Deleted entries are removed from the adapter's list only when it
                            // holds videos. A folder list is left as it is.
                            if (itemList.size > 0 && itemList[0] is VideoListItem) {
                                UiVideoHelper.removeDeletedVideos(uiList, itemList as MutableList<VideoListItem>)
                            }
                            mView?.navigateUp()
                            ToastUtils.showText(context!!.getString(R.string.gk))

                            // The first event carries the deleted VideoInfo list. The second tells
                            // history screens to reload.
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

    /**
     * Removes the selected videos from history only and keeps the files. The folder expansion is
     * the same as in deleteFile().
     */
    override fun deleteHistory() {
        GlobalScope.launch(Dispatchers.Main) {
            val uiList = deleteUiModelList()
            val tempItemList = mutableListOf<Selectable>()
            iSelectAdapter?.data?.forEach {
                tempItemList.add(it)
            }

            deleteHistory(uiList) {
                if (it) {
                    mView?.navigateUp()
                    ToastUtils.showText(context!!.getString(R.string.gk))
                    // Selection is cleared before the rows are removed, so the view never receives
                    // indices for rows that are gone.
                    selectArray = mutableListOf()
                    mView?.selectPosition(selectArray)
                    iSelectAdapter?.let { adapter ->
                        val itemList = adapter.data
                        if (itemList != null) {
                            if (itemList.size > 0 && itemList[0] is VideoListItem) {
                                UiVideoHelper.removeDeletedVideos(uiList, itemList as MutableList<VideoListItem>)
                            }
                            iSelectAdapter?.notifyDataSetChanged()
                        }

                    }
                }
            }
        }

    }

    /**
     * Shares the single selected video. With zero or several selected, getSingleSelectUIDateVideo
     * returns null, and only the tracking event is logged.
     */
    override fun share() {

        EventTracker.getInstance().logVideoSelectEvent(mView?.fromAction(), "share", "1")

        val itemEntity = getSingleSelectUIDateVideo()
        if (itemEntity != null && itemEntity.video != null && context != null) {
            val uiDateVideo = itemEntity.video!!
            // YouTube entries are shared as text, with path appended as the v parameter of the
            // watch URL.
            if (uiDateVideo.isYouTube()) {
                ShareUtils.shareText(
                    context!!,
                    context!!.resources.getString(R.string.a49),
                    context!!.resources.getString(R.string.a48)
                        .toString() + "https://m.youtube.com/watch?v=" + uiDateVideo.path
                )
            } else {
                // Local files are shared as a file, with the app's share text. The path
                // must be non-null.
                ShareUtils.shareFile(
                    context!!,
                    uiDateVideo.path!!,
                    AppConstants.getShareText(),
                    context!!.resources.getString(R.string.a49)
                )
                // Size is logged in megabytes using float division, so 5242880 bytes gives 5.0.
                // Duration is durationTime divided by 1000.
                EventTracker.getInstance().logEventPairs(
                    "share_video",
                    "from",
                    "video_edit_page",
                    "size",
                    (uiDateVideo.size / 1024f / 1024f).toString(),
                    "time",
                    (uiDateVideo.durationTime / 1000).toString(),
                    "format",
                    MimeTypeUtils.getMimeType(uiDateVideo.path!!),
                    "is_encrypt",
                    if (uiDateVideo.isEncrpypted == true) "1" else "0"
                )
            }
        }
    }

    /**
     * Renames the first selected item. findFirstSelect returns 0 when nothing is selected, so item
     * 0 is used in that case. Folders fail the type check and nothing happens.
     */
    override fun rename() {
        val selectIndex = findFirstSelect()
        if (iSelectAdapter?.data?.get(selectIndex) is VideoListItem) {
            val itemValur = iSelectAdapter?.data?.get(selectIndex)
            val itemUiDateVideo = itemValur as VideoListItem
            val uiDateVideo = itemUiDateVideo.video ?: return
            getActivity() ?: return
            // Goes through rename(VideoInfo, ...), which asks for external write access before the
            // dialog opens. On success only this row is redrawn.
            rename(uiDateVideo) {
                if (it) {
                    ToastUtils.show(R.string.w2)
                    iSelectAdapter?.notifyItemChanged(selectIndex)
                } else {
                    ToastUtils.show(R.string.w1)
                }
            }
        }
    }

    /**
     * Removes the videos' ids from the playlist on the IO dispatcher. Edit mode closes on the main
     * thread only after the removal returns.
     */
    fun removePlaylist(playlistId: String, videoList: List<VideoInfo>) {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                VideoDataManager.removeFileForPlaylist(playlistId, *videoList.map { it.id }.toTypedArray())
            }
            mView?.navigateUp()
        }
    }

    /**************************************************************************************/
    fun showRenameDialog(uiDateVideo: VideoInfo, callback: (success: Boolean) -> Unit) {
        // Needs an AppCompatActivity. Without one no dialog opens and callback is never invoked.
        val activity = getActivity() as? AppCompatActivity ?: return
        FileRenameDialog(activity,
            getOriginalName(uiDateVideo),
            onDoneListener = { newName, dialog ->
                val uiDateVideoPath = uiDateVideo.path
                val uiDateVideoName = uiDateVideo.title!!
                val fixName = if (uiDateVideoName.contains(".")) {
                    // The new name replaces everything before the last dot, so the extension is
                    // kept. Title "clip.mp4" has posi 4, and the new name "movie" gives
                    // "movie.mp4". For "a.b.mp4" only ".mp4" is kept. A title with no dot takes
                    // newName unchanged.
                    val posi = uiDateVideoName.lastIndexOf(".")

                    (uiDateVideoName.replaceRange(0..posi - 1, newName)).toString()

                } else {
                    newName
                }

                if (uiDateVideoName == fixName) {
                    // An unchanged name closes the dialog without touching the file.
                    dialog.dismiss()
                    return@FileRenameDialog
                }
                if (uiDateVideo.isNativeVideo()) {
                    // The parent is the text before the last slash: "/sdcard/Movies/clip.mp4"
                    // gives "/sdcard/Movies". When the only slash is at index 0, or there is none,
                    // the whole path is used as the parent.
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
                    // Any exception during the check counts as "not existing", so the rename goes
                    // ahead.
                    try {
                        isExists = File(path).exists()
                    } catch (e: java.lang.Exception) {
                    }

                    if (isExists) {
                        // An existing target keeps the dialog open so another name can be typed.
                        // callback is not invoked.
                        mView?.showMessage(context!!.getString(R.string.a01))
                        return@FileRenameDialog
                    }
                }

                renameAction(activity, uiDateVideo, fixName, callback)
                dialog.dismiss()
                EventTracker.getInstance().logVideoSelectEvent(mView?.fromAction(), "rename", "1")

            },
            onCancelListener = {
            }).show()
    }

    /**
     * Hands the rename to VideoDataManager.renameVideo. It reports true only for
     * OperationResult.SUCCESS. The in-memory VideoInfo is updated from info whatever the result.
     */
    fun renameAction(
        activity: FragmentActivity,
        uiDateVideo: VideoInfo,
        name: String,
        resultCallback: (success: Boolean) -> Unit
    ) {
        VideoDataManager.renameVideo(activity, uiDateVideo, name, { result, info ->
            // the list holds uiDateVideo: it takes the renamed row's path and names
            uiDateVideo.path = info.path
            uiDateVideo.title = info.title
            uiDateVideo.parentFolder = info.parentFolder
            resultCallback.invoke(result == OperationResult.SUCCESS)
        })
    }

    /**
     * Sends the selected videos' paths to the privacy move-in dialog. Every selected video needs a
     * path; a null path throws at the !!.
     */
    fun moveToPrivacyDialog() {
        val uiModelList = getSelectList { (it as? VideoListItem)?.video } as List<VideoInfo>
        val pathList = mutableListOf<String>()
        uiModelList.forEach {
            pathList.add(it.path!!)
        }
        moveToPrivacyDialog(pathList, "video_edit")
    }

    /**
     * Edit mode closes only when the move-out dialog calls back after moving.
     */
    fun moveOutPrivacySelectFiles() {
        val selectList = getSelectList { (it as? VideoListItem)?.video } as List<VideoInfo>
        val pathList = selectList.map { it.path!! }
        moveOutPrivacy(pathList) {
            mView?.navigateUp()
        }
    }

    /**
     * Needs context to be non-null.
     */
    private fun moveOutPrivacy(list: List<String>, onMoved: (() -> Unit)? = null) {
        PrivacyMoveOutDialog(context!!, list, onMoved).show()
    }

    /**
     * Adds the selected videos to a playlist after logging how much of the list was selected.
     */
    fun showSelectPlaylistDialog() {
        val selectList = getSelectList { (it as? VideoListItem)?.video }
        val list = selectList as MutableList<VideoInfo>
        val type = when {
            // The type is "3" when the selection covers getRealSize(), "1" for one item, and "2"
            // otherwise. With realSize 1 and one item selected, the first branch wins and gives
            // "3".
            list.size >= getRealSize() -> "3"
            list.size == 1 -> "1"
            else -> "2"
        }
        EventTracker.getInstance().logVideoSelectEvent(mView?.fromAction(), "add_playlist", type)
        showSelectPlaylistDialog(list, "edit_page_bottom")
    }

    /**
     * Loads playlists on the IO dispatcher, lists them with one extra item at the end for creating
     * a new playlist, and adds every given video id to the chosen one.
     */
    fun showSelectPlaylistDialog(videoList: List<VideoInfo>, from: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val activity = getActivity()
            // Without an AppCompatActivity nothing is shown.
            if (activity !is AppCompatActivity) {
                return@launch
            }
            val items = ArrayList<BottomListDialog.Item>()
            val playlists = ArrayList<Playlist>()
            withContext(Dispatchers.IO) {
                playlists.addAll(VideoDataManager.playlists)
            }
            for (playlist in playlists) {
                items.add(BottomListDialog.Item(R.drawable.sd, playlist.name))
            }
            val newPlaylistName = CommonEnv.getContext().getString(R.string.o9)
            items.add(BottomListDialog.Item(R.drawable.sa, newPlaylistName))
            AnalyticsHelper.getInstance().recordEvents("playlist_select_dialog", "act", "page_view", "from", from)
            val builder = BottomListDialog.Builder(activity)
            builder.setItems(items)
            builder.setOnItemClick { _: BottomListDialog, position: Int, _: BottomListDialog.Item ->
                if (position == playlists.size) {
                    AnalyticsHelper.getInstance().recordEvents(
                        "playlist_select_dialog", "act", "new_playlist", "result", "new_playlist",
                        "from", from
                    )
                    // The videos are added only after the new playlist has been created and
                    // reported back.
                    CreateVideoPlaylistDialog(from = from, onCreateFinishListener = { playlist: Playlist ->
                        VideoDataManager.addFileToPlaylist(playlist.id, *videoList.map { it.id }.toTypedArray())
                    }).show(activity.supportFragmentManager, "")
                } else {
                    AnalyticsHelper.getInstance().recordEvents(
                        "playlist_select_dialog", "act", "exist_playlist", "result",
                        playlists[position].name, "from", from
                    )
                    val playlistId = playlists[position].id
                    ToastUtils.show(R.string.af)
                    VideoDataManager.addFileToPlaylist(playlistId, *videoList.map { it.id }.toTypedArray())
                }
            }
            BottomListDialog(builder).show()
        }
    }

    /**
     * Toggles the favourite state of the selected videos, then posts the update, shows a toast for
     * the direction and redraws each selected row by its index.
     */
    override fun collection() {
        (getSelectList { (it as? VideoListItem)?.video } as? List<VideoInfo>)?.let { selectList ->
            collection(
                selectList
            ) { result ->
                EventBus.getDefault().post(EventMessage("video_collection_update", selectList))
                ToastUtils.show(if (result) R.string.a2j else R.string.a3o)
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
        // Adds when at least one video is not yet a favourite, and removes only when all are
        // favourites. With 3 selected and 2 favourites, 2 != 3 gives add. An empty list gives 0 ==
        // 0, so remove, with nothing to write.
        val addCollection = (selectList.count {
            it.isCollection()
        }) != selectList.size


        // The tracking type is taken from selectArray, whatever selectList holds.
        val type = when {
            selectArray.size >= getRealSize() -> "3"
            selectArray.size == 1 -> "1"
            else -> "2"
        }

        EventTracker.getInstance().logVideoSelectEvent(
            mView?.fromAction(), if (addCollection) "add_favorite" else "del_favorite", type
        )
        // Only videos whose state actually changes are written. Their in-memory collectionInfo is
        // set first, so rows redrawn afterwards show the new state.
        val dbSelectList = mutableListOf<VideoInfo>()
        selectList.forEach {
            if (it.isCollection() != addCollection) {
                dbSelectList.add(it)
                if (addCollection) {
                    it.collectionInfo =
                        PlaylistCrossRef(
                            "collection_palylist_id",
                            it.id
                        )
                } else {
                    it.collectionInfo = null
                }
            }
        }

        // After the database write, callBack receives addCollection on the main thread. This is
        // the direction of the change, not a success flag.
        GlobalScope.launch(Dispatchers.IO) {
            VideoDataManager.updateCollection(dbSelectList)
            withContext(Dispatchers.Main) {
                callBack(addCollection)
            }
        }
    }

    /**
     * Deletes history rows by id. With an empty list nothing is deleted and callBack is never
     * invoked; otherwise callBack gets true as soon as the call returns.
     */
    fun deleteHistory(deleteList: List<VideoInfo>, callBack: (Boolean) -> Unit) {
        val type = when {
            selectArray.size >= getRealSize() -> "3"
            selectArray.size == 1 -> "1"
            else -> "2"
        }

        EventTracker.getInstance().logVideoSelectEvent(
            mView?.fromAction(), "delete", type
        )

        if (deleteList.size > 0) {
            VideoDataManager.deleteHistory(*deleteList.map { it.id }.toTypedArray())
            callBack.invoke(true)
        }

    }

    /**
     * Deletes the files, asking for external storage access first when needed. An empty list does
     * nothing and never invokes callBack.
     */
    fun deleteFile(deleteList: List<VideoInfo>, callBack: (Boolean) -> Unit) {
        val type = when {
            selectArray.size >= getRealSize() -> "3"
            selectArray.size == 1 -> "1"
            else -> "2"
        }

        EventTracker.getInstance().logVideoSelectEvent(
            mView?.fromAction(), "delete_file", type
        )
        if (deleteList.size > 0) {
            var folderPath: String? = null
            // Without full external access, the path of the first file that cannot be written is
            // used to ask for access to its storage. When every file is writable, deletion starts
            // at once.
            if (!CommonUtils.isExtAccessGranted()) {
                folderPath =
                    deleteList.find { !ExtFileHelper.canWriteFile(context!!, File(it.path!!)) }?.path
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
                        callBack(false)
                    }
                }
            }

        }
    }

    /**
     * The fragment comes from mView when mView is a Fragment, otherwise from the fragment field.
     * Without a FragmentActivity or a fragment, callback is never invoked. path is read only when
     * access is not yet granted, and must then be non-null. Access is requested for the root of
     * path's storage, or for path itself when no root is found.
     */
    private fun requestExtPermission(path: String?, callback: ((Boolean) -> Unit)?) {
        val fragment = if (mView is Fragment) mView as Fragment else this.fragment
        val activity = getActivity()
        if (activity != null && fragment != null && activity is FragmentActivity) {
            if (CommonUtils.isExtAccessGranted()) {
                callback?.invoke(true)
            } else {
                ExtFileHelper.requestPermission(
                    activity, ExtFileHelper.getRootPathFor(File(path!!), activity) ?: path, path,
                    ExtSdcardPermissionCallback(callback, activity, fragment)
                )
            }
        }
    }

    /**
     * delete action
     */
    fun deleteAction(list: List<VideoInfo>, callback: (Boolean) -> Unit) {
        // The adapter is redrawn and the selection indices are dropped before the delete starts.
        iSelectAdapter?.notifyDataSetChanged()
        selectArray = mutableListOf()
        // Uses the top of ActivityStack instead of getActivity(). When that activity is not a
        // FragmentActivity, nothing is deleted and callback is never invoked.
        val activity = ActivityStack.getInstance().currentActivity as? FragmentActivity
            ?: return
        VideoDataManager.deleteVideos(activity, {
            callback(it)
        }, *list.toTypedArray())
    }

    /**
     * Shows details of the first selected item. A VideoListItem with a video gets the file dialog;
     * any other item gets the folder dialog.
     */
    override fun showFileInfo() {
        val selectItem = findFirstSelect()
        // Guards the lookups below against an index past the end, such as 0 in an empty list.
        if (selectItem >= (iSelectAdapter?.data?.size ?: 0)) {
            return
        }
        if (iSelectAdapter?.data?.get(selectItem) is VideoListItem) {
            val itemValur = iSelectAdapter?.data?.get(selectItem)
            val itemUiDateVideo = itemValur as VideoListItem
            val uiDateVideo = itemUiDateVideo.video ?: return
            showFileInfo(
                uiDateVideo,
                mView?.fromAction() ?: ""
            )
        } else {
            // Any item that is not a VideoListItem is treated as a UIFolder.
            val itemValur = iSelectAdapter?.data?.get(selectItem)
            val uiFolder = itemValur as UIFolder?

            getActivity()?.let {
                if (uiFolder != null) {
                    FolderInformationDialog(it, uiFolder).show()
                }
            }

            // Logged even when no activity is available and no dialog opens.
            EventTracker.getInstance().logVideoSelectEvent(mView?.fromAction(), "check", "1")
        }
    }

    /**
     * The event is logged only when an activity exists and the dialog opens.
     */
    fun showFileInfo(
        videoInfo: VideoInfo,
        page: String
    ) {
        getActivity()?.let {
            FileInformationDialog(
                it, videoInfo, page
            ).show()
            EventTracker.getInstance().logVideoSelectEvent(mView?.fromAction(), "check", "1")
        }
    }

    /**
     * Shows the menu for one video from lifecycleScope on the main dispatcher. Each choice is
     * wired to this presenter's helpers with a one-item list and to the caller's callbacks.
     * Nothing is shown without an AppCompatActivity.
     */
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
        moreCallBack: ((Boolean) -> Unit)? = null,
        playlistId: String? = null
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            val activity = getActivity() as? AppCompatActivity ?: return@launch
            VideoOperationDialog(activity, videoInfo, page, from).apply {
                onMutePlay = { mutePlayCallBack() }
                onRename = { rename(videoInfo, renameCallBack) }
                // Outside a playlist the file is deleted; inside one it is only taken out of the playlist.
                onDelete = {
                    if (playlistId.isNullOrEmpty()) showDeleteDialog(isHistory, listOf(videoInfo), deleteCallBack)
                    else showRemovePlaylistDialog(playlistId, listOf(videoInfo), deleteCallBack)
                }
                // The value returned by collectionCallBack is not used.
                onCollection = { collection(listOf(videoInfo)) { collectionCallBack(it) } }
                onNotDisplay = {
                    videoInfo.path?.let { notDisplayFiles(listOf(it), from, notDisplayCallBack) }
                }
                onShowInfo = { showFileInfo(videoInfo, page) }
            }.show()
        }
    }

    /**
     * Asks for external write access first. A refusal reports false. When no activity or fragment
     * is found, neither the dialog nor callBack runs.
     */
    fun rename(videoInfo: VideoInfo, callBack: (success: Boolean) -> Unit) {
        requestExtPermission(videoInfo.path) {
            if (it) {
                showRenameDialog(videoInfo, callBack)
            } else {
                callBack(false)
            }
        }
    }

    /**
     * With isHistory, a dialog offers to delete the file or to drop only the history row. Whether
     * file deletion is offered depends on the first video only. Otherwise MediaFileDeleteHelper
     * may ask for confirmation before deleteFile runs. Without an AppCompatActivity the method
     * returns and no callback is invoked.
     */
    fun showDeleteDialog(
        isHistory: Boolean,
        videoInfo: List<VideoInfo>,
        callBack: (Boolean) -> Unit
    ) {

        getActivity()?.let {
            if (it !is AppCompatActivity) return

            if (isHistory) {
                DeleteSourceFileDialog(
                    it,
                    videoInfo[0].isNativeVideo(),
                    {
                        // true from the dialog deletes the files; false removes only the history
                        // entries. Both pass their result on to callBack.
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
                // Every video needs a non-null path for the confirmation step.
                MediaFileDeleteHelper.showConfirmDialogIfNeed(
                    it,
                    PublishType.VIDEO,
                    videoInfo.map { it.path!! }
                ) {
                    deleteFile(videoInfo) { callBackSuc ->
                        callBack.invoke(callBackSuc)
                    }
                }
            }
        }
    }

    /**
     * Asks whether to delete the files or only take the videos out of the playlist. File deletion
     * is offered when any video in the list is native.
     */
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
            realNative = videoList.find {
                it.isNativeVideo()
            } != null


            DeleteSourceFileDialog(
                it,
                realNative,
                {
                    // true deletes the files and passes the result to callBack. false only removes
                    // the videos from the playlist, and callBack is not invoked.
                    if (it) {
                        deleteFile(videoList) { callBackSuc ->
                            callBack.invoke(callBackSuc)
                        }
                    } else {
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

    /**
     * On confirm, leaves edit mode and logs the parent folder of the first path, with source_path
     * "1" when that file is not under primary storage. paths must hold at least one entry.
     */
    fun moveToPrivacyDialog(
        paths: List<String>,
        from: String
    ) {
        getActivity()?.let {
            if (it !is AppCompatActivity) return
            PrivacyMoveInDialog(
                it,
                paths,
                "video",
                confirmCallback = {
                    mView?.navigateUp()

                    val path = paths[0]
                    val originFile = File(path)
                    EventTracker.getInstance().logEventPairs(
                        "private_video_move", "act", "move_in_outside", "page_from", from,
                        "item_src",
                        originFile.parent,
                        "source_path",
                        if (!ExtFileHelper.isUnderPrimaryStorage(originFile)) "1" else "0"
                    )
                }
            ).show()
        }
    }

    /**
     * In folder mode, the selected folders go to NotDisplaySonDialog, and the list it returns is
     * hidden. In video mode, the selected videos' paths are hidden and null paths are skipped.
     * Folder mode needs mView and its fragmentManager to be non-null.
     */
    fun notDisplayFiles() {
        if (editType == 4) {
            val selectList = getSelectList { it as? UIFolder } as List<UIFolder>
            val dialog: DialogFragment = NotDisplaySonDialog(selectList) {
                notDisplayFiles(it)
            }
            dialog.show(mView!!.fragmentManager()!!, "NotDisplaySonDialog")
        } else {
            val selectList = getSelectList { (it as? VideoListItem)?.video } as List<VideoInfo>
            val pathList = selectList.mapNotNull { it.path }
            notDisplayFiles(pathList)
        }
    }

    /**
     * callback receives the confirm answer before any work starts, whether or not the user
     * confirmed.
     */
    fun notDisplayFiles(paths: List<String>, from: String? = null, callback: ((Boolean) -> Unit)? = null) {
        NotDisplayTipHelper.showNotDisplayConfirm(getActivity(), "video") { confirmed ->
            callback?.invoke(confirmed)
            if (confirmed) {
                // 用 | 拼接所有路径
                val builder = StringBuilder()
                // Three paths "a", "b" and "c" give "a|b|c"; no separator follows the last one.
                paths.forEachIndexed { index, path ->
                    builder.append(path)
                    if (index != paths.size - 1) {
                        builder.append("|")
                    }
                }
                // Folders are written in an IO coroutine. Plain paths go through
                // addIgnorePaths, which returns its own Job. Both branches give a Job, so the
                // tracking below can wait on it.
                val job: Job = if (editType == 4) {
                    GlobalScope.launch(Dispatchers.IO) {
                        VideoDataManager.importPaths(paths)
                    }
                } else {
                    IgnorePathRegistry.videoFileConfig.addIgnorePaths(paths)
                }
                // Edit mode closes and the event is posted right away, without waiting for job.
                mView?.navigateUp()
                EventBus.getDefault().post(EventMessage("video_add_not_display"))
                // Only the tracking waits for the write to finish.
                GlobalScope.launch {
                    job.join()
                    EventTracker.getInstance().logEventPairs(
                        "not_display", "from", from ?: "", "path", builder.toString()
                    )
                }
            }
        }
    }

    /**
     * Nothing happens without an activity.
     */
    fun transferFiles(list: List<VideoInfo>, from: String) {
        getActivity()?.let { TransferHelper.startTransferWithVideos(it, list, from) }
    }

    /**
     * Transfers the selected videos, tagged as coming from the edit page.
     */
    fun transferSelectedFiles() {
        val selectList = getSelectList { (it as? VideoListItem)?.video } as List<VideoInfo>
        transferFiles(selectList, "video_edit")
    }

    /**
     * Runs in a main-thread scope because each folder's videos come from a suspending query. The
     * videos of all selected folders are sent in one transfer.
     */
    fun transferSelectedFolders() {
        MainScope().launch {
            val videoList = mutableListOf<VideoInfo>()
            iSelectAdapter?.data?.forEach { item ->
                if (item.isSelected() && item is UIFolder) {
                    videoList.addAll(VirtualFolderRepository.queryDetailInfo(item))
                }
            }
            transferFiles(videoList, "folder_edit")
        }
    }

    /**
     * 获取第一个点击的位置
     */
    private fun findFirstSelect(): Int {
        // Returns 0 when nothing is selected, which is the same result as when item 0 is selected.
        // Needs iSelectAdapter to be set.
        var seletedIndex = 0
        for (index in 0 until iSelectAdapter!!.data.size) {
            if (iSelectAdapter!!.data[index].isSelected()) {
                seletedIndex = index
                break
            }
        }

        return seletedIndex
    }

    /**************************************************************************************/

    override fun getRealSize(): Int {
        // In folder mode every item counts. Otherwise only VideoListItems whose itemType is not -2
        // count, so 5 videos plus one -2 row give 5.
        var realSize = 0
        if (editType == 4) {
            realSize = iSelectAdapter?.data?.size ?: 0
        } else {
            iSelectAdapter?.data?.forEach { item ->
                when (item) {
                    is VideoListItem -> if (item.itemType != -2) {
                        realSize++
                    }
                }
            }
        }
        return realSize
    }

    /**
     * Counts the files behind the given positions. Folders selected at [0, 2] holding 3 and 5
     * videos give 8; in a video list, positions [1, 4] give 2.
     */
    fun countFileCount(positions: List<Int>): Int {
        var countFileCount = 0
        // The list is treated as folders when its first item is a UIFolder. Each folder's
        // videoList must then be non-null.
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
     * Collects the VideoInfo objects to act on. Selected VideoListItems with a video and an
     * itemType other than -2 give one video each. Selected folders give all their videos through a
     * suspending query. A missing adapter or missing data gives an empty list.
     */
    suspend fun deleteUiModelList(): List<VideoInfo> {
        val videoList = mutableListOf<VideoInfo>()
        if (iSelectAdapter?.data == null) {
            return videoList
        }
        for (index in iSelectAdapter!!.data.indices) {
            if (iSelectAdapter!!.data[index].isSelected()) {

                val uiDateVideo = iSelectAdapter!!.data[index]

                if (uiDateVideo is VideoListItem && uiDateVideo.itemType != -2 && uiDateVideo.video != null) {
                    videoList.add(uiDateVideo.video!!)
                } else if (uiDateVideo is UIFolder) {
                    videoList.addAll(VirtualFolderRepository.queryDetailInfo(uiDateVideo))
                }
            }
        }
        return videoList
    }

    /**
     * Maps the selection to UIFolder objects in folder mode, and to the VideoInfo of each
     * VideoListItem otherwise.
     */
    fun getCommontSelectList(): List<*> {
        val mapper: (Any) -> Any? = if (editType == 4) {
            { it as? UIFolder }
        } else {
            { (it as? VideoListItem)?.video }
        }
        return getSelectList(mapper)
    }

    /**
     * A null mapper adds nothing, which gives an empty list. Mapped nulls are also dropped, which
     * isCanDeleteFile uses to walk the selection without collecting anything.
     */
    override fun getSelectList(mapper: ((Any) -> Any?)?): List<*> {
        val list = mutableListOf<Any>()
        iSelectAdapter?.data?.forEach { item ->
            if (item.isSelected()) {
                val value = mapper?.invoke(item)
                if (value != null) {
                    list.add(value)
                }
            }
        }
        return list
    }

    /**
     * The title is the text the rename dialog starts with.
     */
    fun getOriginalName(uiDateVideo: VideoInfo): String {
        return uiDateVideo.title ?: ""
    }

    /**
     * Folder mode always allows deletion. Otherwise it is allowed when at least one selected video
     * is native.
     */
    override fun isCanDeleteFile(): Boolean {
        if (editType == 4) {
            return true
        }
        var canDelete = false
        getSelectList { item ->
            val video = (item as? VideoListItem)?.video
            if (video != null && video.isNativeVideo()) {
                canDelete = true
            }
            null
        }
        return canDelete
    }

    /**
     * True only for exactly one selected video that is native.
     */
    override fun isLocalVideo(): Boolean {
        val video = getSingleSelectUIDateVideo()?.video
        return video != null && video.isNativeVideo()
    }

    /**
     * Returns an item only when exactly one index is selected, that index is inside the data, and
     * the item is a VideoListItem with a non-null video.
     */
    override fun getSingleSelectUIDateVideo(): VideoListItem? {
        if (selectArray.size != 1) {
            return null
        }
        val selectIndex = selectArray[0]
        if (selectIndex < 0 || selectIndex >= (iSelectAdapter?.data?.size ?: 0)) {
            return null
        }
        if (iSelectAdapter?.data?.get(selectIndex) is VideoListItem) {
            val itemValur = iSelectAdapter?.data?.get(selectIndex)
            val itemUiDateVideo = itemValur as VideoListItem
            itemUiDateVideo.video ?: return null
            return itemUiDateVideo
        }

        return null
    }

    /**
     * The fragment's activity is preferred over the view's. Any activity that is not a
     * FragmentActivity gives null.
     */
    fun getActivity(): ComponentActivity? {
        val activity: Activity? = fragment?.activity ?: mView?.getActivity()
        return if (activity is FragmentActivity) {
            activity
        } else null
    }

    /**
     * Activity results are not handled here; permission results arrive through
     * ExtSdcardPermissionCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onCreate() {}

    /**
     * Clears every item's selected flag before the base teardown.
     */
    override fun onDestroy() {
        iSelectAdapter?.data?.forEach {
            it.setSelected(false)
        }
        super.onDestroy()
    }



    /**
     * Builds the single-video menu inside scope. Which items appear depends on whether the video
     * is native or network, and on source; a click runs the matching handler with the one video.
     */
    private fun showOperationDialog(
        info: VideoInfo,
        playlistId: String?,
        source: String,
        statisticsCallback: () -> Unit,
        scope: LifecycleCoroutineScope,
        callback: (UIFolder) -> Unit,
        needDelete: Boolean,
        resultHandler: (UIFolder) -> Unit,
        done: (VideoInfo) -> Unit,
        showToast: (Int) -> Unit
    ) {
        scope.launch {
            // The converted state is looked up on the IO dispatcher, and only for native videos,
            // before any item is built. This lets the convert item choose its icon and label.
            var haveConvertedMp3 = false
            if (info.isNativeVideo()) {
                haveConvertedMp3 = withContext(Dispatchers.IO) {
                    hasConvertedMp3(info)
                }
            }
            val activity = getActivity()
            if (activity is AppCompatActivity) {
                val items = mutableListOf<BottomListDialog.Item>()
                val addToPlaylist = BottomListDialog.Item(
                    R.drawable.sc,
                    activity.getString(R.string.ad)
                )
                val playAsAudio = BottomListDialog.Item(
                    R.drawable.sg,
                    activity.getString(R.string.qr)
                )
                val muteVideo = BottomListDialog.Item(
                    R.drawable.uj,
                    activity.getString(R.string.nw)
                )
                val convertMp3 = BottomListDialog.Item(
                    if (haveConvertedMp3) R.drawable.up else R.drawable.tv,
                    activity.getString(if (haveConvertedMp3) R.string.pw else R.string.fy)
                )
                val isCollected = info.isCollection()
                val collect = BottomListDialog.Item(
                    if (isCollected) R.drawable.vw else R.drawable.tu,
                    activity.getString(
                        if (isCollected) R.string.ek
                        else R.string.f6
                    )
                )
                // This badge and the two below show until their matching preference flag is set to
                // true.
                val transferRed =
                    !AudioPreferences.getBoolean("has_click_transfer", false)
                val transfer = BottomListDialog.Item(
                    R.drawable.a09,
                    activity.getString(R.string.aeb),
                    showBadge = transferRed
                )
                val moveBack = BottomListDialog.Item(
                    R.drawable.a27,
                    activity.getString(R.string.a9p)
                )
                val privacyRed =
                    !AudioPreferences.getBoolean("has_click_privacy_folder", false)
                val privacy = BottomListDialog.Item(
                    R.drawable.a29,
                    activity.getString(R.string.a9r),
                    showBadge = privacyRed
                )
                // The label depends on whether a playlist id is given, matching the branch
                // handleRemove takes.
                val remove = BottomListDialog.Item(
                    R.drawable.si,
                    if (playlistId.isNullOrEmpty()) {
                        activity.getString(R.string.g_)
                    } else {
                        activity.getString(R.string.vw)
                    }
                )
                val hideRed =
                    !AudioPreferences.getBoolean("has_click_not_display", false)
                val hide = BottomListDialog.Item(
                    R.drawable.a3f,
                    activity.getString(R.string.a_5),
                    showBadge = hideRed
                )
                val rename = BottomListDialog.Item(
                    R.drawable.v2,
                    activity.getString(R.string.w0)
                )
                val fileInfo = BottomListDialog.Item(
                    R.drawable.sj,
                    activity.getString(R.string.jo)
                )
                val share = BottomListDialog.Item(
                    R.drawable.a2r,
                    activity.getString(R.string.xy)
                )
                // For a native video with source "pf_homepage", the list is playAsAudio, moveBack,
                // remove, fileInfo and muteVideo. From any other source a native video gets 11
                // items, starting with convertMp3.
                if (info.isNativeVideo() && source != "pf_homepage") {
                    items += convertMp3
                }
                if (info.isNativeVideo()) {
                    items += playAsAudio
                }
                if (source != "pf_homepage") {
                    items += collect
                }
                if (source != "pf_homepage") {
                    // Outside "pf_homepage" the video must have a path.
                    val filePath = info.path!!
                    // Document URIs keep the transfer item, but it is disabled and has no badge.
                    if (CommonUtils.isDocumentUri(filePath)) {
                        transfer.enabled = false
                        transfer.showBadge = false
                    }
                    items += transfer
                }
                if (source != "pf_homepage") {
                    items += addToPlaylist
                }
                if (source == "pf_homepage") {
                    items += moveBack
                }
                if (source != "pf_homepage") {
                    items += privacy
                }
                if (info.isNativeVideo() && source != "pf_homepage") {
                    items += rename
                }
                // remove and fileInfo are added for every source and video kind.
                items += remove
                items += fileInfo
                if (info.isNativeVideo() || info.isNetworkVideo()) {
                    items += muteVideo
                }
                if (source != "pf_homepage") {
                    items += share
                }
                val builder = BottomListDialog.Builder(
                    activity
                ).apply {
                    setItems(items)
                    dismissOnClick = false
                    expandable = true
                    maxVisibleCount = 6.8f
                    // Clicks are matched against the local item objects built above.
                    setOnItemClick { _, _, item ->
                        when (item) {
                            addToPlaylist -> handleAddToPlaylist(
                                activity,
                                info,
                                source,
                                statisticsCallback,
                                resultHandler
                            )
                            playAsAudio -> handlePlayAsAudio(activity, info, source, callback)
                            muteVideo -> handleMuteVideo(activity, info, source, callback)
                            convertMp3 -> handleConvertMp3(
                                activity,
                                info,
                                haveConvertedMp3,
                                source,
                                callback
                            )
                            collect -> handleCollect(info, source)
                            transfer -> handleTransfer(
                                activity,
                                info,
                                source,
                                statisticsCallback,
                                callback
                            )
                            moveBack -> handleMoveBack(
                                activity,
                                info,
                                statisticsCallback,
                                resultHandler
                            )
                            privacy -> handleMoveToPrivacy(
                                activity,
                                info,
                                statisticsCallback,
                                resultHandler
                            )
                            remove -> handleRemove(
                                info,
                                playlistId,
                                source,
                                needDelete,
                                statisticsCallback,
                                done
                            )
                            rename -> handleRename(
                                activity,
                                info,
                                statisticsCallback,
                                showToast,
                                resultHandler
                            )
                            fileInfo -> handleFileInfo(activity, info)
                            hide -> handleHide(
                                activity,
                                scope,
                                info,
                                statisticsCallback,
                                callback
                            )
                            share -> handleShare(activity, info, source)
                        }
                    }
                }
                BottomListDialog(builder).show()
            }
        }
    }

    /**
     * True when at least one converted audio is stored for this video's id.
     */
    private suspend fun hasConvertedMp3(info: VideoInfo): Boolean =
        AudioRepository.mp3ConvertDaoWrapper.findAudioByVideoId(info.id).isNotEmpty()

    // The operation dialog's item actions, each on the one video the dialog was opened for.
    private fun handleAddToPlaylist(
        activity: ComponentActivity, info: VideoInfo, source: String,
        statisticsCallback: () -> Unit, resultHandler: (UIFolder) -> Unit
    ) {
        // Counts the statistic, then reuses the playlist picker with a one-video list, tagged with
        // source.
        statisticsCallback()
        showSelectPlaylistDialog(listOf(info), source)
    }

    /**
     * Nothing opens when the path is null or no audio info is found for it.
     */
    private fun handlePlayAsAudio(activity: ComponentActivity, info: VideoInfo, source: String, callback: (UIFolder) -> Unit) {
        info.path?.let { MediaTypeUtils.findAudioInfo(it) }?.let { activity.openAudioPlayer(it, playNext = true, stat = true) }
    }

    // Muted play opens the video the way a list's own muted play does.
    private fun handleMuteVideo(activity: ComponentActivity, info: VideoInfo, source: String, callback: (UIFolder) -> Unit) {
        // Plays index 0 of a one-item list, as local playback.
        PlayerHelper.playVideoInfos(activity, listOf(info), 0, isLocalPlay = true)
    }

    // A converted video opens its MP3 in the music player; otherwise the conversion dialog opens.
    private fun handleConvertMp3(
        activity: ComponentActivity, info: VideoInfo, haveConvertedMp3: Boolean, source: String, callback: (UIFolder) -> Unit
    ) {
        if (haveConvertedMp3) {
            // Reads the converted audio on the IO dispatcher, then opens the first entry; nothing
            // opens if none is found.
            MainScope().launch {
                val audios = withContext(Dispatchers.IO) { AudioRepository.mp3ConvertDaoWrapper.findAudioByVideoId(info.id) }
                audios.firstOrNull()?.let { activity.openAudioPlayer(UIAudioRepository.toUIAudioInfo(it), playNext = true, stat = true) }
            }
        } else {
            info.path?.let { Mp3ConvertDialog(activity, it, source).show(null) }
        }
    }

    /**
     * Passes an empty callback, so no toast, event or redraw follows the change.
     */
    private fun handleCollect(info: VideoInfo, source: String) {
        collection(listOf(info)) { }
    }

    private fun handleTransfer(
        activity: ComponentActivity, info: VideoInfo, source: String, statisticsCallback: () -> Unit, callback: (UIFolder) -> Unit
    ) {
        // Counts the statistic, then transfers the one video with source as its origin tag.
        statisticsCallback()
        transferFiles(listOf(info), source)
    }

    private fun handleMoveBack(activity: ComponentActivity, info: VideoInfo, statisticsCallback: () -> Unit, resultHandler: (UIFolder) -> Unit) {
        // Nothing moves when the path is null.
        statisticsCallback()
        info.path?.let { moveOutPrivacy(listOf(it)) }
    }

    private fun handleMoveToPrivacy(activity: ComponentActivity, info: VideoInfo, statisticsCallback: () -> Unit, resultHandler: (UIFolder) -> Unit) {
        statisticsCallback()
        // Always tagged "video_list", whatever source was given.
        info.path?.let { moveToPrivacyDialog(listOf(it), "video_list") }
    }

    // Outside a playlist the file is deleted; inside one it is only taken out of the playlist.
    private fun handleRemove(
        info: VideoInfo, playlistId: String?, source: String, needDelete: Boolean,
        statisticsCallback: () -> Unit, done: (VideoInfo) -> Unit
    ) {
        // done runs only when the delete reports success. In the playlist branch, done depends on
        // showRemovePlaylistDialog's callBack, which only the delete-file choice invokes.
        statisticsCallback()
        if (playlistId.isNullOrEmpty()) {
            showDeleteDialog(needDelete, listOf(info)) { if (it) done(info) }
        } else {
            showRemovePlaylistDialog(playlistId, listOf(info)) { if (it) done(info) }
        }
    }

    private fun handleRename(
        activity: ComponentActivity, info: VideoInfo, statisticsCallback: () -> Unit,
        showToast: (Int) -> Unit, resultHandler: (UIFolder) -> Unit
    ) {
        // Reports the outcome only through showToast with the success or failure message; the list
        // is not redrawn here.
        statisticsCallback()
        rename(info) { showToast(if (it) R.string.w2 else R.string.w1) }
    }

    private fun handleFileInfo(activity: ComponentActivity, info: VideoInfo) {
        // Uses the view's fromAction as the page.
        showFileInfo(info, mView?.fromAction() ?: "")
    }

    private fun handleHide(
        activity: ComponentActivity, scope: LifecycleCoroutineScope, info: VideoInfo,
        statisticsCallback: () -> Unit, callback: (UIFolder) -> Unit
    ) {
        statisticsCallback()
        // Hides the one path with no from tag and no callback.
        info.path?.let { notDisplayFiles(listOf(it)) }
    }

    private fun handleShare(activity: ComponentActivity, info: VideoInfo, source: String) {
        // Shares the path as a file, with the app's share text and chooser title.
        ShareUtils.shareFile(activity, info.path ?: "", AppConstants.getShareText(), activity.getString(R.string.a49))
    }

    // Delivers the collected result to the caller.
    private fun <T> dispatchCollection(onCollected: (T) -> Unit, collected: T) {
        onCollected(collected)
    }

    /**
     * Type 0 keeps a UIFolder only when its folderInfos is not empty. Type 1 maps a VideoListItem to
     * its videoInfo. An item of any other class gives null.
     */
    class NonEmptyItemFilter(val type: Int) : (Any) -> Any? {
        /**
         * Shared instances for the two supported types.
         */
        companion object {
            val folderFilter = NonEmptyItemFilter(0)

            val videoFilter = NonEmptyItemFilter(1)
        }

        /**
         * type is checked first. Any type other than 0 or 1 throws NullPointerException, whatever
         * the item is.
         */
        override fun invoke(item: Any): Any? {
            return if (this.type != 0) {
                if (this.type != 1) {
                    throw (NullPointerException())
                } else {
                    (item as? VideoListItem)?.video
                }
            } else (item as? UIFolder)?.takeIf { it.folderInfos.isNotEmpty() }
        }
    }

    /**
     * Connects ExtFileHelper's permission flow to an explanation dialog and a Boolean callback.
     */
    class ExtSdcardPermissionCallback(
        onResult: ((Boolean) -> Unit)?,
        activity: ComponentActivity,
        fragment: Fragment
    ) : ExtFileHelper.ActionListener {
        private val onResult: ((Boolean) -> Unit)?
        private val activity: ComponentActivity
        private val fragment: Fragment

        init {
            this.onResult = onResult
            this.activity = activity
            this.fragment = fragment
        }

        /**
         * Its buttons hand control back to ExtFileHelper through okCaller or cancelCaller. The
         * fragment must be attached, since the dialog uses its parentFragmentManager.
         */
        override fun onAction(okCaller: () -> Unit, cancelCaller: () -> Unit) {
            val message = activity.resources.getString(R.string.w5)
            CommonImageDialog().setContent(message).setImageResourse(R.drawable.mk)
                .positiveClick {
                    okCaller()
                }
                .negativeClick {
                    cancelCaller()
                }.show(fragment.parentFragmentManager, "tag")
        }

        /**
         * Forwards the final grant result. A null onResult drops it.
         */
        override fun onResult(z: Boolean) {
            onResult?.invoke(z)
        }
    }

    /**
     * A () -> Unit whose invoke does nothing.
     */
    object NoOpCallback : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * A () -> Unit whose invoke does nothing, like NoOpCallback.
     */
    object NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Rows whose itemType is -2 take the whole row, other items take one cell, and positions past
     * the data also take the whole row. Every data item must be a VideoListItem, or the cast
     * throws. With spanCount 2, a -2 row returns 2 and a video returns 1.
     */
    private inner class SpanSizeLookup1(manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        private val manager: GridLayoutManager

        init {
            this.manager = manager
        }

        override fun getSpanSize(position: Int): Int {
            val size = iSelectAdapter?.getData()?.size ?: 0
            return if (position < size) {
                val item =
                    iSelectAdapter?.getData()?.get(position) as VideoListItem
                if (item.itemType == -2) manager.spanCount else 1
            } else {
                manager.spanCount
            }
        }
    }

    /**
     * Same rule as SpanSizeLookup1: itemType -2 and positions past the data span the whole row,
     * and every data item must be a VideoListItem.
     */
    private inner class SpanSizeLookup2(manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        private val manager: GridLayoutManager

        init {
            this.manager = manager
        }

        override fun getSpanSize(position: Int): Int {
            val size = iSelectAdapter?.getData()?.size ?: 0
            return if (position < size) {
                val item =
                    iSelectAdapter?.getData()?.get(position) as VideoListItem
                if (item.itemType == -2) manager.spanCount else 1
            } else {
                manager.spanCount
            }
        }
    }

    /**
     * Every data position takes one cell, and positions past the data take the whole row. Unlike
     * the other two lookups, it never casts items.
     */
    private inner class SpanSizeLookup3(manager: GridLayoutManager) :
        GridLayoutManager.SpanSizeLookup() {
        private val manager: GridLayoutManager

        init {
            this.manager = manager
        }

        override fun getSpanSize(position: Int): Int {
            val size = iSelectAdapter?.getData()?.size ?: 0
            return if (position < size) {
                1
            } else {
                manager.spanCount
            }
        }
    }

    companion object
}
