/*
 * Hosts a multi-select editing screen for a list of videos or folders, with a bottom action bar
 * whose buttons hand the work to VideoEditPresenter. The caller first runs newArguments, which
 * fills the shared static cacheDataList and builds the argument Bundle. initView then reads both,
 * builds the toolbar and RecyclerView through the presenter, and shows or hides action buttons by
 * editType. selectPosition receives the current selection and refreshes the count title, the
 * enabled state of the buttons and the collection icon. onDestroyView resets the static list, so
 * each new screen needs a fresh newArguments call.
 */
package com.galrifen.player.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.base.utils.isDocumentUri
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.ui.utils.isCollection
import com.galrifen.pl.ui.utils.isNativeVideo
import com.galrifen.player.base.BaseMvpFragment
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.mvp.contract.FragmentHostView
import com.galrifen.player.mvp.presenter.VideoEditPresenter
import com.galrifen.player.ui.dialog.DeleteSourceFileDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.MediaFileDeleteHelper
import com.galrifen.skin.content.res.SkinResources
import kotlinx.coroutines.launch

class VideoEditFragment : BaseMvpFragment<VideoEditPresenter>(), FragmentHostView,
    CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * Carries the items outside the Bundle. initView navigates up when it is empty and
         * onDestroyView replaces it, so it only holds data between newArguments and the end of the
         * next view.
         */
        var cacheDataList: MutableList<Any> = mutableListOf()

        /**
         * Copies list into cacheDataList without items whose itemType is -1, and maps
         * defaultSelect to its index in the filtered list. Example: [A, item(-1), B, C] with
         * defaultSelect 3 stores [A, B, C], and C is added when the size is 2, so select becomes
         * 2. If defaultSelect points at a skipped item, select keeps the original index.
         */
        fun newArguments(list: List<Any>, editType: Int, defaultSelect: Int, from: String, playlistId: String? = null): Bundle {
            val bundle = Bundle()
            var select = defaultSelect
            // A new list is assigned instead of clearing the old one, so a dataList that still
            // refers to the previous list keeps its items.
            cacheDataList = mutableListOf<Any>()
            list.forEachIndexed { index, any ->
                if(any is VideoListItem) {
                    if(any.itemType == -1) return@forEachIndexed
                }
                if(index == defaultSelect) {
                    select = cacheDataList.size
                }
                cacheDataList.add(any)
            }
            bundle.putInt("edit_type",editType)
            // The key spelling must match the one read in initExtra.
            bundle.putInt("defalue_select", select)
            bundle.putString("from", from)
            bundle.putString("playlist_id", playlistId)
            return bundle
        }
    }

    override fun getLayoutId(): Int = R.layout.fc

    private var dataList: MutableList<Any> = mutableListOf()
    /**
     * Comes from the presenter for the current editType; onSkinChanged recolours its footerLayout.
     */
    var adapter: BaseQuickAdapter<*, *>? = null
    @JvmField
    var editType = 0
    private var defaluePosition = 0
    @JvmField
    var curSelectPosition: List<Int>? = null
    private lateinit var ivSelectAll: AppCompatCheckBox
    private var from = ""


    /**
     * Sets clickability and dims a disabled view to half opacity.
     */
    private fun clickable(view: View, view1: Boolean) {
        view.apply {
            isClickable = view1
            alpha = if(view1) 1f else 0.5f
        }
    }

    /**
     * Disables the eight action buttons that have a clickable state; sp and am4 are not changed
     * here.
     */
    private fun unEnableAll() {
        clickable(requireView().findViewById<LinearLayout>(R.id.sq), false)
        clickable(requireView().findViewById<LinearLayout>(R.id.ts), false)
        clickable(requireView().findViewById<LinearLayout>(R.id.sv), false)
        clickable(requireView().findViewById<LinearLayout>(R.id.am6), false)
        clickable(requireView().findViewById<LinearLayout>(R.id.t1), false)
        clickable(requireView().findViewById<LinearLayout>(R.id.ty), false)
        clickable(requireView().findViewById<LinearLayout>(R.id.am3), false)
        clickable(requireView().findViewById<LinearLayout>(R.id.amk), false)
    }

    private fun enableAll() {
        clickable(requireView().findViewById<LinearLayout>(R.id.sq), true)
        clickable(requireView().findViewById<LinearLayout>(R.id.ts), true)
        clickable(requireView().findViewById<LinearLayout>(R.id.sv), true)
        clickable(requireView().findViewById<LinearLayout>(R.id.am6), true)
        clickable(requireView().findViewById<LinearLayout>(R.id.t1), true)
        clickable(requireView().findViewById<LinearLayout>(R.id.ty), true)
        clickable(requireView().findViewById<LinearLayout>(R.id.am3), true)
        clickable(requireView().findViewById<LinearLayout>(R.id.amk), true)
    }

    /**
     * dataList refers to the same list object as cacheDataList. getInt gives 0 for a missing key,
     * so the elvis fallbacks only apply when there are no arguments at all. The selection starts
     * as the single default position.
     */
    private fun initExtra() {
        dataList = cacheDataList
        editType = arguments?.getInt("edit_type") ?: editType
        defaluePosition = arguments?.getInt("defalue_select") ?: defaluePosition
        curSelectPosition = mutableListOf(defaluePosition)
        from = arguments?.getString("from") ?: ""
        // An empty id means no playlist; later checks use isNullOrEmpty to choose between playlist
        // and non-playlist behaviour.
        mPresenter?.curPlaylistId = arguments?.getString("playlist_id")?: ""
    }

    /**
     * The checkbox id is changed after the listener is set; onTitleRightViewClick compares against
     * ivSelectAll.id, so it sees the new id.
     */
    private fun initToolbar() {
        val customView = layoutInflater.inflate(R.layout.gj, null, false)
        ivSelectAll = customView.findViewById<AppCompatCheckBox>(R.id.ej).apply {
            setOnCheckedChangeListener(this@VideoEditFragment)
            id = R.id.qn
        }
        toolBar.apply {
            setRightViews(customView)
            setLeftIconResource(R.drawable.tp)
        }
    }

    /**
     * The presenter chooses both the adapter and the layout manager from editType. The list then
     * scrolls to the default item, and the presenter marks it as selected.
     */
    private fun initRecyclerView() {
        adapter = mPresenter?.getAdapter(editType, dataList)
        requireView().findViewById<RecyclerView>(R.id.zu).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.zu).layoutManager = mPresenter?.getLayoutMangager(editType, requireContext())
        requireView().findViewById<RecyclerView>(R.id.zu).layoutManager?.scrollToPosition(defaluePosition)
        mPresenter?.selectOne(defaluePosition)
    }

    /**
     * initExtra must run before the emptiness check. initToolbar must run before updateTitle,
     * because updateTitle uses the lateinit ivSelectAll. The early return skips all view setup
     * when there is nothing to edit.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initExtra()
        if(cacheDataList.isEmpty()) {
            findNavController().navigateUp()
            return
        }
        initToolbar()
        initRecyclerView()
        updateTitle()
        enableAll()
        // Type 4 shows am6 and amk, type 5 shows am4 and t1, and any other type hides am6, am4 and
        // amk. Buttons not named in a branch keep their layout visibility.
        when (editType) {
            4 -> {
                requireView().findViewById<LinearLayout>(R.id.am6).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ts).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.sv).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ty).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.sp).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.am3).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.am4).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.amk).visibility = View.VISIBLE
            }
            5 -> {
                requireView().findViewById<LinearLayout>(R.id.ts).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.sv).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ty).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.sp).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.am3).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.amk).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.am4).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.t1).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.am6).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<LinearLayout>(R.id.am6).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.am4).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.amk).visibility = View.GONE
            }
        }

        // Applies the initial selection: the title, the enabled state of the buttons and, except
        // for type 4, the collection icon.
        curSelectPosition?.let { selectPosition(it) }

        // The page name depends on whether a playlist id was passed in.
        AnalyticsHelper.getInstance().recordEvent("page_view","page", if(!mPresenter?.curPlaylistId.isNullOrEmpty()) "video_playlist_edit" else "video_select")
    }

    override fun onTitleRightViewClick(view: View, position: Int) {
        when (view.id) {
            ivSelectAll.id -> mPresenter?.selectAll()
        }
    }

    /**
     * Every check change goes to selectAll, and the presenter decides what that means. updateTitle
     * detaches this listener while it sets the checked state, so changes made by the code do not
     * get here.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        mPresenter?.selectAll()
    }

    override val toolbarContainer: ViewGroup get() = requireView().findViewById<FrameLayout>(R.id.l4)
    override fun navigateUp() {
        findNavController().navigateUp()
    }

    override fun fragmentManager(): FragmentManager = childFragmentManager

    override fun newPresenter(): VideoEditPresenter = VideoEditPresenter(this)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun fromAction(): String {
        return from
    }

    /**
     * After this runs, a later initView that reads old arguments without a new newArguments call
     * finds an empty list and navigates up.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cacheDataList = mutableListOf()
    }

    override fun initEvent() {
        super.initEvent()
        // Rename works only outside type 4, when the presenter does not report a non-local video,
        // and when something is selected.
        requireView().findViewById<LinearLayout>(R.id.ts).setOnClickListener {
            if(editType == 4) return@setOnClickListener
            if(mPresenter?.isLocalVideo() == false) return@setOnClickListener
            if(curSelectPosition?.isNotEmpty() == true)
                mPresenter?.rename()
        }
        requireView().findViewById<LinearLayout>(R.id.am4).setOnClickListener {
            EventTracker.getInstance().logEvent("video_select_action", "act", "click_move_out")
            mPresenter?.moveOutPrivacySelectFiles()
        }
        requireView().findViewById<LinearLayout>(R.id.t1).setOnClickListener {
            EventTracker.getInstance().logEvent("video_select_action", "act", "delete")
            // A null selection counts as zero, so nothing happens.
            if(curSelectPosition?.size ?: 0 <= 0) return@setOnClickListener
            // Types 1 and 3 open a dialog that either deletes the source file or removes only the
            // history entry. The dialog is told whether source deletion is allowed, with false
            // used when there is no presenter.
            if (editType == 1 || editType == 3) {
                val txt = requireContext().resources.getString(R.string.jn)
                val isCanDeleteSource = mPresenter?.isCanDeleteFile() ?: false
                DeleteSourceFileDialog(requireContext(), isCanDeleteSource, { isDelete ->
                    if (isDelete) mPresenter?.deleteFile() else mPresenter?.deleteHistory()
                },{}).show()
            }else{
                val playlistId = mPresenter?.curPlaylistId
                // Without a playlist id, the selected paths go to a confirmation helper that runs
                // deleteFile once the user confirms.
                if (playlistId.isNullOrEmpty()) {
                    lifecycleScope.launch {
                        MediaFileDeleteHelper.showConfirmDialogIfNeed(
                            requireActivity() as AppCompatActivity,
                            PublishType.VIDEO,
                            mPresenter!!.deleteUiModelList().map { it.path!! }) {
                            mPresenter?.deleteFile()
                        }
                    }
                } else {
                    // In playlist mode, the mapper returns the VideoInfo of native-video items and
                    // null for anything else. The result is cast to MutableList<VideoInfo> and
                    // passed to the remove-from-playlist dialog.
                    val removeList = mPresenter?.getSelectList {
                        if (it is VideoListItem && it.video?.isNativeVideo() == true) return@getSelectList it.video else null
                    } as MutableList<VideoInfo>
                    mPresenter?.showRemovePlaylistDialog(mPresenter?.curPlaylistId!!, removeList) {}
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.am3).setOnClickListener {
            val commontSelectList = mPresenter!!.getCommontSelectList()
            // Labels the event as "3" when everything is selected, "1" for a single item and "2"
            // otherwise. With a real size of 10: 10 selected gives "3", 1 gives "1", 4 gives "2".
            // With a real size of 1, one selected gives "3", because that check comes first.
            val operateActionType =
                if (commontSelectList.size >= mPresenter!!.getRealSize()) "3" else if (commontSelectList.size == 1) "1" else "2"
            EventTracker.getInstance().logVideoSelectEvent(fromAction(), "more", operateActionType)
            val transferItem = BottomListDialog.Item(
                R.drawable.a09,
                requireContext().getString(R.string.aeb)
            )
            val moveInItem = BottomListDialog.Item(
                R.drawable.a29,
                requireContext().getString(R.string.a9r)
            )
            val notDisplayItem = BottomListDialog.Item(
                R.drawable.a3f,
                requireContext().getString(R.string.a_5)
            )
            // Transfer is disabled, and its badge hidden, when any selected path is a document
            // URI. The dialog does not close on click, so tapping the disabled item leaves it
            // open; the other two items close it themselves.
            lifecycleScope.launch {
                val path = mPresenter!!.deleteUiModelList().map { it.path!! }
                if(path.any { it.isDocumentUri() }) {
                    transferItem.enabled = false
                    transferItem.showBadge = false
                }
                BottomListDialog(BottomListDialog.Builder(requireContext()).apply {
                    setItems(listOf(transferItem, moveInItem, notDisplayItem))
                    dismissOnClick = false
                    setOnItemClick { dialog, position, item ->
                        when (item.key) {
                            transferItem.key -> {
                                if (transferItem.enabled) {
                                    mPresenter?.transferSelectedFiles()
                                    EventTracker.getInstance().logVideoSelectEvent(fromAction(), "transfer", operateActionType)
                                    dialog.dismiss()
                                }
                            }
                            moveInItem.key -> {
                                mPresenter?.moveToPrivacyDialog()
                                dialog.dismiss()
                                EventTracker.getInstance().logVideoSelectEvent(fromAction(), "move_in", operateActionType)
                            }
                            notDisplayItem.key -> {
                                EventTracker.getInstance().logVideoSelectEvent(fromAction(), "click_not_display", operateActionType)
                                mPresenter?.notDisplayFiles()
                                dialog.dismiss()
                            }
                        }
                    }
                }).show()
            }
        }

        // Toggles collection through the presenter, then redraws the icon from the new state.
        requireView().findViewById<LinearLayout>(R.id.sv).setOnClickListener {
            if(curSelectPosition?.size == 0) return@setOnClickListener
            if(editType != 4) {
                mPresenter?.collection()
                updateCollection()
            }
        }

        // Opens the playlist picker only when something is selected and the type is not 4.
        requireView().findViewById<LinearLayout>(R.id.sp).setOnClickListener {
            if(curSelectPosition?.size == 0) return@setOnClickListener
            if(editType != 4) {
                mPresenter?.showSelectPlaylistDialog()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.sq).setOnClickListener {
            if(curSelectPosition?.size == 0) return@setOnClickListener
            mPresenter?.showFileInfo()
        }

        requireView().findViewById<LinearLayout>(R.id.ty).setOnClickListener {
            mPresenter?.share()
        }

        requireView().findViewById<LinearLayout>(R.id.am6).setOnClickListener {
            mPresenter?.notDisplayFiles()
        }

        requireView().findViewById<LinearLayout>(R.id.amk).setOnClickListener {
            EventTracker.getInstance().logEvent("video_select_action", "act", "transfer")
            mPresenter?.transferSelectedFolders()
        }
    }

    /**
     * Inflates the footer with the application context and applies the skin colour once;
     * onSkinChanged applies it again to the adapter's footer.
     */
    fun builderNoMoreView(): View {
        val view = LayoutInflater.from(QuantumApplication.instance!!)
            .inflate(R.layout.at, null, false)
        updateSkin(view)
        return view
    }

    private fun updateSkin(view: View?) {
        view ?: return
        view.findViewById<TextView>(R.id.a5w)
            .setTextColor(
                SkinResources.getColorStateList(
                    QuantumApplication.instance!!,
                    R.color.textColorPrimaryDark
                )
            )
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        adapter?.let {
            updateSkin(it.footerLayout)
        }
    }

    /**
     * Receives the selection. An empty selection dims the sr container to half opacity and
     * disables the buttons; any other selection restores both. Type 4 skips the collection icon.
     */
    override fun selectPosition(positions: List<Int>) {
        curSelectPosition = positions
        updateTitle()
        if (positions.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.sr).alpha = 0.5f
            unEnableAll()
        } else {
            requireView().findViewById<LinearLayout>(R.id.sr).alpha = 1f
            enableAll()
        }
        if(editType != 4) {
            updateCollection()
        }

    }
    /**
     * Counts how many selected video items are collected. The lambda is used only to count, and
     * the list that getSelectList returns is ignored. The filled rx icon, with its colour filter
     * cleared, appears only when the count equals the number of selected positions. Example: 3
     * selected with 2 collected shows the tinted rw; 3 of 3 shows rx.
     */
    fun updateCollection() {
        var collections = 0
        mPresenter?.getSelectList() {
            if (it is VideoListItem) {
                if (it.video != null) {
                    if (it.video!!.isCollection()) {
                        collections++
                    }
                    return@getSelectList it.video
                }
            }
            return@getSelectList null
        }
        // An empty selection gives collections 0, so it always shows rw.
        if (collections == 0 || collections != curSelectPosition!!.size) {
            requireView().findViewById<SkinColorFilterImageView>(R.id.p3).setImageResource(
                R.drawable.rw
            )
            SkinManager.applyIconTint(requireView().findViewById<SkinColorFilterImageView>(R.id.p3))
        } else {
            requireView().findViewById<SkinColorFilterImageView>(R.id.p3).setImageResource(
                R.drawable.rx
            )
            requireView().findViewById<SkinColorFilterImageView>(R.id.p3).clearColorFilter()
        }
    }
    /**
     * Sets the title to "selected/real", for example "3/12", and checks the box when the two
     * counts are equal. The listener is removed first so that setChecked does not call selectAll.
     */
    private fun updateTitle(){
        ivSelectAll.setOnCheckedChangeListener(null)
        ivSelectAll.setChecked(curSelectPosition?.size == mPresenter?.getRealSize())
        val size = mPresenter?.getRealSize()
        toolBar.setTitle("${curSelectPosition?.size ?: 0}/$size")
        ivSelectAll.setOnCheckedChangeListener(this)
    }
}
