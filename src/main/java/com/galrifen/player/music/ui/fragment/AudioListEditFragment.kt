/*
 * Lets the user pick songs from a list handed over through cacheDataList and run bulk actions on
 * the picked ones: add them to a playlist, toggle favorites, remove them from the current
 * playlist, delete files, transfer them or hide them. initView copies the cached items into list,
 * reads the navigation arguments, builds the adapter with drag support and marks the preselected
 * row. initData binds view-model events whose handlers shrink list, clear the selection and redraw
 * the screen. list and selectedList are shared by every handler, and the handlers update each
 * row's isSelected flag together with selectedList membership. After these updates the favorite
 * button, the bottom bar and the "selected/total" toolbar title are redrawn, and onDestroyView
 * resets the flags and empties cacheDataList.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.FileUtils
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.base.VMFactory
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.SettingSnackbarHelper
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.adapter.AudioListEditAdapter
import com.galrifen.player.music.ui.dialog.CreateAudioPlaylistDialog
import com.galrifen.player.music.viewmodel.AudioListEditViewModel
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.MediaFileDeleteHelper
import com.galrifen.player.utils.crash.CatchLinearLayoutManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AudioListEditFragment : BaseTitleVMFragment<AudioListEditViewModel>(),
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * cacheDataList is the hand-off into this screen and must be filled before navigating here.
     * initView leaves at once when it is empty, and onDestroyView clears it, so every visit needs
     * a fresh fill.
     */
    companion object {
        @JvmField
        var cacheDataList: MutableList<UIAudioInfo> = ArrayList()
    }

    override val vmFactory by lazy {
        VMFactory(requireContext())
    }
    override fun getContentLayoutId()
        = R.layout.ef
    /**
     * This is the select-all checkbox created in initTitle. It is lateinit, so nothing may read it
     * before initView has called initTitle.
     */
    lateinit var ivSelectAll: CheckBox
    private var mAdapter: AudioListEditAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Holds items taken from list, so remove and removeAll on either collection match the same
     * objects.
     */
    var selectedList: MutableList<UIAudioInfo> = mutableListOf()
    /**
     * Favorites as last reported by the "collection_list" event. isAllInCollection compares it
     * with the selection by audioInfo id.
     */
    var collectionList: MutableList<UIAudioInfo> = mutableListOf()
    var list: MutableList<UIAudioInfo> = mutableListOf()
    /**
     * Set from the "type" argument in initView. It chooses the analytics page name, and its value
     * 1 gates drag reordering and the remove-from-playlist button.
     */
    private var mType = 5
    /**
     * Playlist id from the arguments, or empty when absent. It is compared against the fixed ids
     * for favorites, all songs and recent.
     */
    var mListId = ""
    /**
     * Row to preselect on entry, with -1 meaning none. It is reset to -1 once the list has
     * scrolled to that row.
     */
    private var selectedPosition: Int = -1
    var analyticsFrom = ""
    /**
     * Each handler is keyed by an event name sent from the view model. The final call requests the
     * favorites, whose reply feeds collectionList and the favorite button.
     */
    override fun initData(savedInstanceState: Bundle?) {
        vm().bindVmEventHandler(this, "collection_list") { it: List<UIAudioInfo>? ->
            collectionList.clear()
            collectionList.addAll(it!!)
            refreshCollectStatus()
        }
        // Reloads the favorites after an add, so that "collection_list" fires again and the button
        // switches state.
        vm().bindVmEventHandler(this, "add_to_collection") { it: Any? ->
            vm().loadCollectionAudioList(this)
            ToastUtils.showToast(
                requireContext().getString(R.string.zs)
            )
        }

        vm().bindVmEventHandler(this, "delete_file_success") { it: List<UIAudioInfo>? ->
            onDeleteSuccess(it!!)
        }

        // On failure only the loading dialog and a toast change. The list and the selection stay
        // as they were.
        vm().bindVmEventHandler(this, "delete_file_fail") { it: Any? ->
            LoadingDialog.dismiss()
            ToastUtils.showLongToast(requireContext().getString(R.string.gd))
        }

        vm().bindVmEventHandler(this, "remove_from_collection") { it: List<UIAudioInfo>? ->
            onRemoveFromCollectionSuccess(it!!)
        }
        vm().bindVmEventHandler(this, "remove_from_playlist") { it: List<UIAudioInfo>? ->
            onRemoveFromPlaylistSuccess(it!!)
        }
        vm().loadCollectionAudioList(this)
    }

    /**
     * Row taps go to ItemCheckToggler. Drag end saves a new play order for the current playlist.
     */
    override fun initEvent() {
        mAdapter?.setOnItemClickListener(ItemCheckToggler)

        // Captured by the listener below. The value -1 means no drag has started, and that value
        // makes onItemDragEnd skip saving.
        var dragStartPosition = -1
        mAdapter?.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                dragStartPosition = pos
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
            }

            override fun onItemDragEnd(source: RecyclerView.ViewHolder, toPos: Int) {
                MainScope().launch {
                    // A drop at the start position or without a recorded start saves nothing.
                    if (dragStartPosition == -1 || dragStartPosition == toPos) return@launch
                    // Only a playlist found in the repository cache is reordered. An unknown
                    // mListId ends the coroutine without saving.
                    val playlist = UIAudioRepository.instance.findCachePlaylistById(mListId)
                        ?.playlist ?: return@launch

                    // play order descends with the position in the list
                    val crossRefs = mutableListOf<PlaylistCrossRef>()
                    // Reads positions from list, so it relies on list already being in the dragged
                    // order. With 3 rows, indexes 0, 1 and 2 get playOrder 4, 3 and 2, which gives
                    // the top row the highest value. Rows without a cross-ref are skipped but
                    // still use up their index.
                    list.forEachIndexed { index, uiAudio ->
                        uiAudio.audioInfo?.playlistCrossRef?.let { ref ->
                            ref.playOrder = list.size - index + 1
                            crossRefs.add(ref)
                        }
                    }

                    playlist.sortType = 6
                    // The sortType change and the new cross-ref orders go to the view model in one
                    // call.
                    vm().updateAudioOrderInPlaylist(playlist, crossRefs)
                }
            }
        })

        // The five bottom-bar buttons share onClick, which branches on the view id.
        requireView().findViewById<LinearLayout>(R.id.so).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.tr).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.su).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.t1).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.am3).setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        AnalyticsHelper.getInstance().recordEvent("page_view", "page", "songs_select")
        // No handed-over data means nothing to edit. The return stops setup before any view or
        // list access.
        if (cacheDataList.isEmpty()) {
            findNavController().navigateUp()
            return
        }
        list.addAll(cacheDataList)
        mListId = requireArguments().getString("list_id").orEmpty()
        selectedPosition = requireArguments().getInt("position", -1)
        mType = requireArguments().getInt("type")
        val cacheFrom = requireArguments().getString("from")
        // An explicit "from" argument wins. Otherwise the name comes from mType, and for type 1
        // also from mListId; for example, type 1 with "recent_playlist_id" gives "plist_recent".
        // An unlisted type keeps the current value, which is empty at first.
        if (cacheFrom.isNullOrEmpty()) {
            analyticsFrom = when (mType) {
                3 -> {
                    "album_detail"
                }

                4 -> {
                    "artist_detail"
                }

                1 -> {
                    when (mListId) {
                        "collection_audio_palylist_id" -> {
                            "plist_favorite"
                        }
                        "all_playlist_id" -> {
                            "plist_all"
                        }
                        "recent_playlist_id" -> {
                            "plist_recent"
                        }
                        else -> {
                            "plist_user"
                        }
                    }
                }
                2 -> {
                    "folder_detail"
                }
                5 -> {
                    "allsongs"
                }
                else -> {
                    analyticsFrom
                }
            }
        } else {
            analyticsFrom = cacheFrom
        }
        // Must run before the adapter callback below can touch ivSelectAll.
        initTitle()
        ViewCompat.setElevation(
            requireView().findViewById<LinearLayout>(R.id.ss),
            com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(requireContext(), 4f).toFloat()
        )

        mLayoutManager = CatchLinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.zu).layoutManager = mLayoutManager

        //complete adapter
        mAdapter = AudioListEditAdapter(list) {_, _, position: Int ->
            val isSelected = list[position].isSelected
            if (isSelected) {
                selectedList.remove(list[position])
                list[position].isSelected = false
            } else {
                selectedList.add(list[position])
                list[position].isSelected = true
            }

            refreshCollectStatus()
            refreshBottomStatus()
            // The listener is detached while isChecked is set, because onSelectStateChange would
            // otherwise select or clear every row.
            ivSelectAll.setOnCheckedChangeListener(null)
            // Ticked only when every row is selected.
            ivSelectAll.isChecked = selectedList.size == list.size
            ivSelectAll.setOnCheckedChangeListener(this@AudioListEditFragment)
            toolBar.setTitle("" + selectedList.size + "/" + list.size)
        }
        requireView().findViewById<RecyclerView>(R.id.zu).adapter = mAdapter

        //item drag
        val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(mAdapter)
        val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.zu))

        // Drag is enabled only for type 1 lists other than recent and all songs, and only when the
        // stored sort type is 0 and not descending. Every other case disables dragging.
        if (mType == 1 && mListId != "recent_playlist_id" && mListId != "all_playlist_id") {
            val sortType = AudioPreferences.getInt(
                "audio_sort_type",
                0
            )
            val sortDesc = AudioPreferences.getBoolean(
                "audio_sort_desc",
                false
            )
            if (sortType == 0 && !sortDesc) {
                mAdapter!!.enableDragItem(itemTouchHelper, R.id.pr, false)
            } else {
                mAdapter!!.disableDragItem()
            }
        } else {
            mAdapter!!.disableDragItem()
        }

        // The preselected row goes into selectedList before the title is set, so the title reads
        // "1/N".
        if (selectedPosition > -1 && list.size > 0) {
            selectedList.add(list[selectedPosition])
        }

        toolBar.setTitle("" + selectedList.size + "/" + list.size)

        //check
        for (item1 in list) {
            for (item2 in selectedList) {
                if (item1.audioInfo?.id == item2.audioInfo?.id) {
                    item1.isSelected = true
                    break
                }
            }
        }

        // Puts the preselected row at the top, then clears selectedPosition so this happens only
        // once.
        if (selectedPosition > -1 && list.size > 0) {
            mLayoutManager?.scrollToPositionWithOffset(selectedPosition, 0)
            selectedPosition = -1
        }

        // The remove-from-playlist button shows only for type 1 lists other than favorites and all
        // songs, so recent still shows it.
        val visible = mType == 1
                && mListId != "collection_audio_palylist_id"
                && mListId != "all_playlist_id"
        requireView().findViewById<LinearLayout>(R.id.tr)
            .visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onTitleRightViewClick(v: View, direction: Int) {

    }

    /**
     * Builds the toolbar's right-side view. The checkbox gets this fragment as its listener and is
     * given a new id before it is attached.
     */
    private fun initTitle() {
        val view = layoutInflater.inflate(R.layout.gj, null, false)
        ivSelectAll = view.findViewById(R.id.ej)
        ivSelectAll.setOnCheckedChangeListener(this)
        ivSelectAll.id = R.id.qn
        toolBar.setRightViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Reached only on user toggles, because every programmatic isChecked change detaches this
     * listener first.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        onSelectStateChange(isChecked)
    }

    /**
     * Rebuilds selectedList from scratch: every row when checked, none when unchecked.
     * notifyDataSetChanged then redraws all the row checkboxes.
     */
    private fun onSelectStateChange(isChecked: Boolean) {
        // The "from" value is "playlist" only for the all-songs list and "allsong" for every other
        // list.
        EventTracker.getInstance().logEventPairs("music_edit", "act", "all", "from", if (mListId == "all_playlist_id") "playlist" else "allsong")
        selectedList.clear()
        list.forEach {
            if (isChecked) {
                it.isSelected = true
                selectedList.add(it)
            } else {
                it.isSelected = false
            }
        }

        refreshCollectStatus()
        refreshBottomStatus()
        toolBar.setTitle("${selectedList.size}/${list.size}")
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * An empty selection counts as not in favorites, so the button shows its add state. Otherwise
     * every selected id must be a favorite: favorites {1,2,3} with selection {2,3} gives true, and
     * with selection {2,4} gives false.
     */
    private fun isAllInCollection(): Boolean {
        if (selectedList.size == 0) {
            return false
        }
        val collectionIdList = collectionList.map { it.audioInfo?.id }
        val selectIdList = selectedList.map { it.audioInfo?.id }
        return collectionIdList.containsAll(selectIdList)
    }

    /**
     * The list parameter hides the field of the same name. onClick passes selectedList here.
     */
    private fun showConfirmDialog(list: List<UIAudioInfo>) {
        if (list.size == 0) {
            ToastUtils.showToast("")
            return
        }

        // More than one item gives " N files". A single item gives the text after the last "/" of
        // its path ("/music/a.mp3" → "a.mp3"), or the whole path when there is no slash, or null
        // when the path is null.
        fun targetName(n: List<UIAudioInfo>): String? {
            if (n.size > 1) {
                return " ${n.size} files"
            } else {
                val name = n[0].audioInfo?.path
                return if (name != null && "" != name && name.contains("/")) {
                    name.substring(name.lastIndexOf("/") + 1)
                } else {
                    name
                }
            }
        }
        val content = requireContext().getString(R.string.gz) + " " + targetName(list) + "?"
        NormalTipDialog(
            requireContext(), requireContext().resources.getString(R.string.vy),
            content, "", object : NormalTipDialog.NormalClickCallback {
                override fun onCancel() {
                }

                // The loading dialog opens before the request, and onRemoveFromPlaylistSuccess
                // dismisses it. The state is read before the removal empties the selection.
                override fun onConfirm() {
                    LoadingDialog.show(requireContext(), resources.getString(R.string.m0))
                    val state = selectState()
                    vm().removeAudioFromPlaylist(mListId, list)
                    EventTracker.getInstance().logEventPairs(
                        "song_select_action",
                        "act",
                        "del_plist",
                        "page",
                        analyticsFrom,
                        "state",
                        state
                    )
                }
            }
        ).show()
    }

    /**
     * Offers one row per playlist except the current one and the special ones, followed by a final
     * "New playlist" row.
     */
    private fun showSelectPlaylistDialog(uiAudioInfoList: List<UIAudioInfo>) {
        val list = mutableListOf<BottomListDialog.Item>()
        val filterPlaylists =  UIAudioRepository.uiPlaylists.filter {
            it.playlist?.id != mListId &&
                    !UIAudioRepository.instance.isSpecialPlaylist(it.playlist?.id ?: "")
        }
        filterPlaylists
            .forEach {
                val playlistName = it.playlist?.name ?: ""
                list.add(BottomListDialog.Item(R.drawable.sd, playlistName))
            }
        list.add(BottomListDialog.Item(R.drawable.sa, "New playlist"))
        val builder = BottomListDialog.Builder(requireContext())
        builder.apply {
            setItems(list)
            setOnItemClick { _, index, _ ->
                val filterPlaylists2 =  UIAudioRepository.uiPlaylists.filter {
                        it.playlist?.id != mListId &&
                                !UIAudioRepository.instance.isSpecialPlaylist(it.playlist?.id ?: "")
                    }
                // An index at or past the number of filtered playlists is the trailing "New
                // playlist" row, which opens the create dialog with the same songs.
                if (index >= filterPlaylists2.size) {
                    CreateAudioPlaylistDialog("song_select", uiAudioInfoList, analyticsFrom).show(
                        parentFragmentManager,
                        ""
                    )
                } else {
                    // A playlist without an id is passed on as an empty id.
                    vm().addAudioToPlaylist(filterPlaylists[index].playlist?.id ?: "",
                        uiAudioInfoList)
                    EventTracker.getInstance().logEventPairs(
                        "addsong_action",
                        "from",
                        "songlist",
                        "source",
                        analyticsFrom
                    )
                }
            }
        }
        BottomListDialog(builder).show()
    }

    override fun onClick(clickView: View?) {
        // The state is taken before any action can change the selection.
        val cacheState = selectState()
        when (clickView!!.id) {
            R.id.so -> {
                EventTracker.getInstance().logEventPairs(
                    "song_select_action",
                    "act",
                    "add_plist",
                    "page",
                    analyticsFrom,
                    "state",
                    cacheState
                )
                showSelectPlaylistDialog(selectedList)
            }
            // Works as a toggle. When every selected song is already a favorite, all of them are
            // removed; a mixed selection adds all of them. The matching events then refresh
            // collectionList.
            R.id.su -> {
                if (isAllInCollection()) {
                    vm().removeAudioFromPlaylist("collection_audio_palylist_id",
                        selectedList)
                    EventTracker.getInstance().logEventPairs(
                        "song_select_action",
                        "act",
                        "del_favorite",
                        "page",
                        analyticsFrom,
                        "state",
                        cacheState
                    )
                } else {
                    vm().addAudioToPlaylist("collection_audio_palylist_id", selectedList)
                    EventTracker.getInstance().logEventPairs(
                        "song_select_action",
                        "act",
                        "add_favorite",
                        "page",
                        analyticsFrom,
                        "state",
                        cacheState
                    )
                }
            }
            R.id.t1 -> {
                deleteFiles()
            }
            R.id.tr -> {
                showConfirmDialog(selectedList)
            }
            // The more-actions menu offers transfer and hide.
            R.id.am3 -> {
                val openNormalFile = BottomListDialog.Item(
                    R.drawable.a09,
                    CommonEnv.getContext().getString(R.string.aeb)
                )
                val dontDisplay = BottomListDialog.Item(
                    R.drawable.a3f,
                    CommonEnv.getContext().getString(R.string.a_5)
                )
                // Transfer is greyed out when any selected path is a document URI. The !! calls
                // assume every selected item has an audioInfo and a path.
                val isContainsDocument = selectedList.any { FileUtils.isDocumentUri(it.audioInfo!!.path!!) }
                if (isContainsDocument) {
                    openNormalFile.enabled = false
                    openNormalFile.showBadge = false
                }
                val builder = BottomListDialog.Builder(requireContext()).apply {
                    setItems(listOf(openNormalFile, dontDisplay))
                    // The dialog stays open on a tap, so tapping the disabled transfer row does
                    // nothing. Each handled branch closes the dialog itself.
                    dismissOnClick = false
                    setOnItemClick { dialog, _, item ->
                        if (item.key == openNormalFile.key) {
                            if (openNormalFile.enabled) {
                                EventTracker.getInstance().logEventPairs(
                                    "song_select_action",
                                    "act",
                                    "transfer",
                                    "page",
                                    analyticsFrom,
                                    "state",
                                    cacheState
                                )
                                vm().transferFiles(selectedList.map { it.audioInfo!! }, "audio_edit")
                                dialog.dismiss()
                            }
                        } else if (item.key == dontDisplay.key) {
                            notDisplayFiles()
                            dialog.dismiss()
                        }
                    }
                }
                BottomListDialog(builder).show()
            }
        }
    }

    /**
     * The view model's callback flag decides whether the audio settings snackbar appears, anchored
     * in the R.id.ks container.
     */
    fun notDisplayFiles() {
        val cacheState = selectState()
        EventTracker.getInstance().logEventPairs(
            "song_select_action",
            "act",
            "click_not_display",
            "page",
            analyticsFrom,
            "state",
            cacheState
        )
        vm().notDisplayFiles(selectedList, analyticsFrom) { showTip ->
            if (showTip) {
                SettingSnackbarHelper.showAudioSettingSnackbar(this, requireView().findViewById<FrameLayout>(R.id.ks))
            }
        }
    }

    /**
     * With nothing selected, the bar is dimmed to 0.7 alpha and all five buttons are disabled. Any
     * selection restores full alpha and enables them.
     */
    fun refreshBottomStatus() {
        val clickable: Boolean = if (selectedList.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.ss)
                .setAlpha(0.7f)
            false
        } else {
            requireView().findViewById<LinearLayout>(R.id.ss)
                .setAlpha(1.0f)
            true
        }
        setViewEnable(requireView().findViewById<LinearLayout>(R.id.so), clickable)
        setViewEnable(requireView().findViewById<LinearLayout>(R.id.tr), clickable)
        setViewEnable(requireView().findViewById<LinearLayout>(R.id.su), clickable)
        setViewEnable(requireView().findViewById<LinearLayout>(R.id.t1), clickable)
        setViewEnable(requireView().findViewById<LinearLayout>(R.id.am3), clickable)
    }

    /**
     * A disabled view is dimmed to 0.7 alpha and an enabled one is shown at full alpha.
     */
    fun setViewEnable(view: View, enable: Boolean) {
        if (enable) view.setAlpha(1.0f) else view.setAlpha(0.7f)
        view.isEnabled = enable
    }

    private fun deleteFiles() {
        if (selectedList.size > 0) {
            // Refuses only when the selection is exactly one item and it is the song now playing.
            if (selectedList.size == 1 && CommonUtils.isSameAudioAsPlaying(selectedList[0].audioInfo)) {
                ToastUtils.showToast(getString(R.string.a07))
                return
            }

            // This is the action given to MediaFileDeleteHelper. It disables the delete button,
            // which stays disabled until refreshBottomStatus runs with a non-empty selection. The
            // state is read when the action runs, not when delete was tapped.
            val realDeleteCallback: () -> Unit = {
                vm().deleteFiles(selectedList, this)
                requireView().findViewById<LinearLayout>(R.id.t1)?.let { setViewEnable(it, false) }
                EventTracker.getInstance().logEventPairs(
                    "song_select_action",
                    "act",
                    "delete",
                    "page",
                    analyticsFrom,
                    "state",
                    selectState()
                )
            }

            MediaFileDeleteHelper.showConfirmDialogIfNeed(
                requireActivity() as AppCompatActivity,
                PublishType.AUDIO,
                selectedList.map { it.audioInfo!!.path!! },
                realDeleteCallback
            )


        }
    }

    /**
     * Drops the deleted items, clears the selection and redraws. An empty list closes the screen.
     */
    fun onDeleteSuccess(uiAudioInfoList: List<UIAudioInfo>) {
        LoadingDialog.dismiss()
        list.removeAll(uiAudioInfoList)
        mAdapter?.notifyDataSetChanged()

        selectedList.clear()
        refreshCollectStatus()
        refreshBottomStatus()
        toolBar.setTitle("${selectedList.size}/${list.size}")

        if (list.size == 0) {
            findNavController().navigateUp()
        }
    }

    /**
     * Always reloads the favorites. Rows are removed only when this screen is the favorites list
     * itself, because other lists still contain the songs.
     */
    fun onRemoveFromCollectionSuccess(uiAudioInfoList: List<UIAudioInfo>) {
        vm().loadCollectionAudioList(this)
        //only remove from collection playlist page
        if (mListId == "collection_audio_palylist_id") {
            list.removeAll(uiAudioInfoList)
            mAdapter?.notifyDataSetChanged()

            selectedList.clear()
            refreshCollectStatus()
            refreshBottomStatus()
            toolBar.setTitle("${selectedList.size}/${list.size}")

            if (list.size == 0) {
                findNavController().navigateUp()
            }
            ToastUtils.showToast(requireContext().getString(R.string.a0k))
        }
    }

    /**
     * Mirrors onDeleteSuccess but also dismisses the loading dialog opened in showConfirmDialog's
     * confirm step and confirms with a toast.
     */
    fun onRemoveFromPlaylistSuccess(uiAudioInfoList: List<UIAudioInfo>) {
        LoadingDialog.dismiss()
        list.removeAll(uiAudioInfoList)
        mAdapter?.notifyDataSetChanged()

        selectedList.clear()
        refreshCollectStatus()
        refreshBottomStatus()
        toolBar.setTitle("${selectedList.size}/${list.size}")

        if (list.size == 0) {
            findNavController().navigateUp()
        }
        ToastUtils.showToast(requireContext().getString(R.string.vz))
    }

    /**
     * Switches between two looks for the favorite button. When all selected songs are favorites,
     * one label and icon are shown with the color filter cleared. Otherwise the other label and
     * icon are shown, tinted by SkinManager.
     */
    fun refreshCollectStatus(){
        if (isAllInCollection()) {
            requireView().findViewById<TextView>(R.id.a8m).setText(R.string.ek)
            requireView().findViewById<SkinColorFilterImageView>(R.id.p2)
                .setImageResource(R.drawable.rx)
            requireView().findViewById<SkinColorFilterImageView>(R.id.p2)
                .clearColorFilter()
        } else {
            requireView().findViewById<TextView>(R.id.a8m).setText(R.string.f6)
            requireView().findViewById<SkinColorFilterImageView>(R.id.p2)
                .setImageResource(R.drawable.u3)
            SkinManager.applyIconTint(requireView().findViewById<SkinColorFilterImageView>(R.id.p2))
        }
    }

    /**
     * A single-row list gives "1" if that row is selected and "" if it is not. Otherwise, all rows
     * selected gives "3", two or more gives "2", and anything else gives "1". For example, 5 of 5
     * gives "3", 3 of 5 gives "2", and 1 of 5 or 0 of 5 gives "1".
     */
    fun selectState(): String {
        var cacheState = "1"
        if (list.size == 1) {
            if (selectedList.size != 1) {
                cacheState = ""
            }
        } else if (list.size == selectedList.size) {
            cacheState = "3"
        } else if (selectedList.size > 1) {
            cacheState = "2"
        }
        return cacheState
    }

    /**
     * The flags are reset on the UIAudioInfo objects held in list. cacheDataList is emptied so a
     * later visit without fresh data navigates up.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        list.forEach {
            it.isSelected = false
        }
        cacheDataList.clear()
    }

    /**
     * Stateless, so one instance serves every row. A tap flips the row's R.id.qm checkbox; a null
     * state becomes checked, and a row without that checkbox is left alone.
     */
    object ItemCheckToggler: BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
            val check = view.findViewById<CheckBox>(R.id.qm)
            check?.isChecked = check?.isChecked?.not() ?: true
        }
    }


}
