/*
 * Hosts a two-tab picker for one file type, where a radio group switches a ViewPager2 that cannot
 * be swiped between a file-mode list and a folder-mode list. The file type comes from this
 * fragment's arguments and is passed on unchanged to both child list fragments, which differ only
 * in mode 0 or 1. Each tab change is logged with a page name derived from the file type. Both
 * radio buttons get state-based backgrounds and text colors built in code.
 */
package com.galrifen.player.transfer

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.content.res.SkinResources

class TransferFilePickSubFragment : BaseFragment() {
    companion object {}
    override fun getLayoutId(): Int = R.layout.fragment_transfer_file_pick_sub

    /**
     * Read from the arguments on first use. requireArguments throws if the fragment has no bundle,
     * and a missing key yields 0, which page maps to the video name.
     */
    private val fileType: Int by lazy {
        requireArguments().getInt("file_type")
    }

    override fun initView(savedInstanceState: Bundle?) {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPagerSub)
        // Swiping is off, so the page changes only through the radio group and the checked button
        // stays in step with the visible page.
        viewPager.isUserInputEnabled = false
        // The button is checked here, before the listener below is attached, so this fires neither
        // a tab event nor a page switch; the first tab impression is logged explicitly next.
        when (requireView().findViewById<ViewPager2>(R.id.viewPagerSub).currentItem) {
            0 -> {
                val item = requireView().findViewById<RadioButton>(R.id.rbFile)
                item.isChecked = true
            }
            1 -> {
                val item = requireView().findViewById<RadioButton>(R.id.rbFolder)
                item.isChecked = true
            }
        }
        EventTracker.getInstance().logEventPairs("selection_list",
            "act",
            if (requireView().findViewById<ViewPager2>(R.id.viewPagerSub).currentItem == 0) "file_tab" else "folder_tab",
            "page",
            page
        )
        requireView().findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.rbFile -> {
                        EventTracker.getInstance().logEventPairs("selection_list", "act", "file_tab", "page", page)
                        requireView().findViewById<ViewPager2>(R.id.viewPagerSub).setCurrentItem(0, false)
                    }
                    R.id.rbFolder -> {
                        EventTracker.getInstance().logEventPairs("selection_list", "act", "folder_tab", "page", page)
                        requireView().findViewById<ViewPager2>(R.id.viewPagerSub).setCurrentItem(1, false)
                    }
                }
            }
        // Both list fragments are built up front with the same file_type, and the adapter returns
        // these exact instances by position.
        val fragmentList = listOf(
            TransferFilePickListFragment().apply {
                arguments = Bundle().apply {
                    putInt("mode", 0)
                    putInt("file_type", fileType)
                }
            },
            TransferFilePickListFragment().apply {
                arguments = Bundle().apply {
                    putInt("mode", 1)
                    putInt("file_type", fileType)
                }
            },
        )
        requireView().findViewById<ViewPager2>(R.id.viewPagerSub).apply {
            adapter = object : FragmentStateAdapter(this@TransferFilePickSubFragment) {
                override fun getItemCount(): Int {
                    return fragmentList.size;
                }

                override fun createFragment(position: Int): Fragment {
                    return fragmentList[position]
                }
            }
        }
        val colorCheck = SkinResources.getColor(requireContext(), R.color.colorPrimary)
        requireView().findViewById<RadioGroup>(R.id.radioGroup).background = DrawableUtils.createRectShape(
            SkinResources.getColor(requireContext(), R.color.thirdPageBackgroundColor),
            DimensionUtils.dpToPxInt(4)
        )
        // The checked state draws a 4dp rounded rectangle in the primary color. The empty state
        // set matches any state, and the first matching entry wins, so it must be added last as
        // the transparent fallback.
        StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                DrawableUtils.createRectShape(
                    colorCheck,
                    DimensionUtils.dpToPxInt(4)
                )
            )
            addState(
                intArrayOf(),
                ColorDrawable(Color.TRANSPARENT)
            )
        }.apply {
            // Text is white on the checked background and the theme's primary text color
            // otherwise.
            val colorStateList = ColorStateList(
                arrayOf(IntArray(1) { android.R.attr.state_checked }, intArrayOf()),
                intArrayOf(Color.WHITE, CommonUtils.getThemeColor(R.color.textColorPrimary))
            )
            requireView().findViewById<RadioButton>(R.id.rbFile).background = this
            requireView().findViewById<RadioButton>(R.id.rbFile).setTextColor(colorStateList)
        }
        // The folder button gets its own drawable because a drawable instance tracks the state of
        // the one view it is attached to.
        StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                DrawableUtils.createRectShape(
                    colorCheck,
                    DimensionUtils.dpToPxInt(4)
                )
            )
            addState(
                intArrayOf(),
                ColorDrawable(Color.TRANSPARENT)
            )
        }.apply {
            val colorStateList = ColorStateList(
                arrayOf(IntArray(1) { android.R.attr.state_checked }, intArrayOf()),
                intArrayOf(Color.WHITE, CommonUtils.getThemeColor(R.color.textColorPrimary))
            )
            requireView().findViewById<RadioButton>(R.id.rbFolder).background = this
            requireView().findViewById<RadioButton>(R.id.rbFolder).setTextColor(colorStateList)
        }

    }

    /**
     * A fileType of 0 gives show_video and any other value gives show_music; this string fills the
     * page field of every selection_list event.
     */
    val page: String
        get() = if (fileType == 0) "show_video" else "show_music"

    override fun onTitleRightViewClick(v: View, position: Int) {

    }

}
