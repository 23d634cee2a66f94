/*
 * Turns the video list into a picker. Each checkbox change goes through checkedChange to
 * multi-select, which recounts every selected item, or to single-select, which tracks one position
 * and unchecks the previous one. Both paths enable the confirm button only while something is
 * chosen, and resorting clears the selection. Single mode is forced when the origin contains
 * mp3_convert. On confirm, the chosen paths are posted as a video_selected_path result and the
 * screen pops back.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.chad.library.adapter.base.BaseQuickAdapter
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.dpToPxInt
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.ui.adapter.SelectableVideoGridAdapter
import com.galrifen.player.ui.adapter.VideoGridAdapter
import com.galrifen.player.ui.fragment.VideoListFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.content.res.SkinResources

class VideoSelectListFragment : VideoListFragment() {

    /**
     * Set in init to a selectable adapter whose checkbox callbacks drive selection.
     */
    override var gridAdapter: VideoGridAdapter

    //选中的数量，仅当多选时有效
    private var mSelectedCounted = 0

    /**
     * Reads the ana_from argument on first access, so it must not be read before arguments exist.
     */
    val mAnalyticsFrom: String by lazy(FromProvider(1, this))

    //从MP3转换的地方过来，只能单选
    var mMultiSelect = true

    //mp3转换的单选时，列表的选中位置，默认到-1，表示未选择
    var mCurrentSelectedPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.f2
    }

    /**
     * Returns null when the list, its layout manager or the row view is missing, for example when
     * the row is scrolled off screen and not laid out.
     */
    private fun findItemCheckBox(position: Int): CheckBox? {
        val rv = recyclerView ?: return null
        val layoutManager = rv.layoutManager ?: return null
        val itemView = layoutManager.findViewByPosition(position) ?: return null
        return itemView.findViewById(R.id.qm)
    }

    /**
     * After resorting, stored positions no longer point at the same videos, so both selection
     * trackers reset and confirm is disabled.
     */
    override fun setAllVideoSortType(type: Int, isSave: Boolean) {
        super.setAllVideoSortType(type, isSave)
        //重置选中列表
        mCurrentSelectedPosition = -1
        mSelectedCounted = 0
        val btnConfirm = view!!.findViewById(R.id.ahl) as FrameLayout?
        btnConfirm?.isEnabled = false
        btnConfirm?.alpha = 0.5f
    }

    /**
     * Carries the current selection into the new list by matching video ids, so a reload keeps the
     * checks; items without a video are skipped.
     */
    override fun setListData(dataList: MutableList<VideoListItem>) {
        val list = dataList.toMutableList()
        datas.forEach { item ->
            //视频先进行是否选择的映射
            item.video?.let { vInfo ->
                list.find { it.video != null && it.video!!.id == vInfo.id }?.isSelect = item.isSelected
            }
        }
        super.setListData(list)
    }

    /**
     * The count is taken from the selected items after each checkbox event; confirm stays enabled
     * only while the count is above zero.
     */
    private fun multiSelect(i: Int, select: Boolean, adapter: SelectableVideoGridAdapter) {
        (adapter.data[i] as VideoListItem).isSelect = select
        // Recounting from the data instead of adding one keeps the count correct when one item
        // gets two check events in a row.
        mSelectedCounted = adapter.data.count { (it as? VideoListItem)?.isSelected == true }
        val btnConfirm = view!!.findViewById(R.id.ahl) as FrameLayout
        if (mSelectedCounted == 0) {
            btnConfirm.isEnabled = false
            btnConfirm.alpha = 0.5f
        } else {
            btnConfirm.isEnabled = true
            btnConfirm.alpha = 1f
        }
    }

    /**
     * Keeps at most one item selected. With 3 chosen, tapping 3 clears the selection, and tapping
     * 5 unchecks 3 and stores 5.
     */
    private fun singleSelect(i: Int, adapter: SelectableVideoGridAdapter) {
        if (mCurrentSelectedPosition != -1) {
            val lastPosition = mCurrentSelectedPosition
            val lastCheckBox = findItemCheckBox(lastPosition)
            // An off-screen previous row has no box to find, so only its data flag is cleared
            // below.
            lastCheckBox?.isChecked = false
            if (lastPosition == i) {
                //case:click on duplicate，cancel selected
                mCurrentSelectedPosition = -1
                (adapter.data[i] as VideoListItem).isSelect = false
            } else {
                //case:selected is not same with current click，then remove old and select new.
                (adapter.data[lastPosition] as VideoListItem).isSelect = false
                mCurrentSelectedPosition = i
                (adapter.data[mCurrentSelectedPosition] as VideoListItem).isSelect = true
            }
        } else {
            //case:before is no selected，then select new
            mCurrentSelectedPosition = i
            (adapter.data[mCurrentSelectedPosition] as VideoListItem).isSelect = true
        }

        //set enable of next button
        val btnConfirm = view!!.findViewById(R.id.ahl) as FrameLayout
        if (mCurrentSelectedPosition == -1) {
            btnConfirm.isEnabled = false
            btnConfirm.alpha = 0.5f
        } else {
            btnConfirm.isEnabled = true
            btnConfirm.alpha = 1f
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val cb = view?.findViewById<CheckBox>(R.id.qm)
        // A tap toggles the row's checkbox instead of opening the video; a row without a checkbox
        // returns early.
        cb?.isChecked = cb?.isChecked?.not() ?: return
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        return false
    }

    override fun onTitleRightViewClick(v: View, position: Int) {

    }

    /**
     * Position i indexes the adapter data directly, so it must be in range.
     */
    fun checkedChange(i: Int, checked: Boolean) {
        val adapter = this@VideoSelectListFragment.adapter as SelectableVideoGridAdapter
        // items of type -2 are not selectable
        if ((adapter.data[i] as VideoListItem).itemType == -2) return
        // Single mode ignores checked; the stored position alone decides whether to select or
        // clear.
        if (mMultiSelect) multiSelect(i, checked, adapter)
        else singleSelect(i, adapter)
    }

    init {
        gridAdapter = SelectableVideoGridAdapter(emptyList()).apply {
            setOnItemClickListener(this@VideoSelectListFragment)
            setOnItemLongClickListener(this@VideoSelectListFragment)
            setOnItemChildClickListener(this@VideoSelectListFragment)
            // The adapter reports each checkbox change with its position, and currentListType
            // supplies the feed name.
            onCheckedChangeListener = { _, isChecked, position ->
                checkedChange(position, isChecked)
            }
            videoDataSource = getVideoDataSouce()
            adCloseCallback = {
                NativeAdManager.onNativeAdClosed(requireActivity())
            }
            currentListType = FromProvider(0, this@VideoSelectListFragment)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Sets the mode that checkedChange uses, so it must run before any selection.
        if (mAnalyticsFrom.contains("mp3_convert")) {
            //must single select for mp3 convert.
            mMultiSelect = false
        }
        val btnConfirm = view!!.findViewById(R.id.ahl) as FrameLayout
        btnConfirm.background = DrawableUtils.createRippleBackground(
            radius = b.dpToPx(4),
            color = SkinResources.getColor(requireContext(), R.color.colorPrimary)
        )
        // disable default
        btnConfirm.isEnabled = false
        btnConfirm.alpha = 0.5f
        // The title depends on origin: mp3 conversion and privacy each get their own label, and
        // privacy also gets a leading icon.
        if (mAnalyticsFrom.contains("mp3_convert")) {
            view!!.findViewById<TextView>(R.id.a8p).text = getString(R.string.a78)
        } else if (mAnalyticsFrom.contains("privacy")) {
            view!!.findViewById<TextView>(R.id.a8p).text = getString(R.string.a9r)
            view!!.findViewById<TextView>(R.id.a8p).compoundDrawablePadding = 4.dpToPxInt()
            view!!.findViewById<TextView>(R.id.a8p)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.a2_, 0, 0, 0)
        }
    }

    override fun initEvent() {
        super.initEvent()
        val btnConfirm = view!!.findViewById(R.id.ahl) as FrameLayout
        btnConfirm.setOnSafeClickListener {
            if (mAnalyticsFrom.contains("mp3_convert")) {
                EventTracker.getInstance()
                    .logEventPairs("mp3_converter", "from", mAnalyticsFrom, "act", "convert")
            }
            // Multi mode collects selected paths in list order; single mode takes the stored
            // position, which is not -1 while confirm is enabled.
            val result = arrayListOf<String>()
            if (mMultiSelect) {
                gridAdapter.data.filter { it.isSelected }.forEach { v ->
                    result.add(v.video!!.path!!)
                }
            } else
                result.add(gridAdapter.data[mCurrentSelectedPosition].video!!.path!!)

            // The result goes to the manager of the parent's parent, where a video_selected_path
            // listener can receive it; nothing is sent without a parent.
            parentFragment?.parentFragmentManager?.setFragmentResult(
                "video_selected_path",
                Bundle().apply {
                    putStringArrayList("video_selected_path", result)
                }
            )
            findNavController().popBackStack()
        }
    }

    companion object
}
