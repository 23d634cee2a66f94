/*
 * Shows the settings screen as a five-row list, routes each tap to another screen and logs which
 * row was used. Each row is a VideoHistoryItem whose position field carries a drawable id. That id
 * serves as the row icon in bindSettingItem and as the value the click listener switches on. The
 * list reaches the RecyclerView through the view model: the binder is bound under "list_data", and
 * the built list is then set under that same key.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.galrifen.base.utils.CommonUtils
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.ui.adapter.VideoHistoryItem
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.veltetor.videoplaymd.R

class SettingFragment : BaseTitleVMFragment<SettingViewModel>() {
    override fun onTitleRightViewClick(v: View, index: Int) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventTracker.getInstance().logEvent("page_view", "page", "setting")
        toolBar.setTitle(getString(R.string.xv))
        toolBar.setTitleGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)

        // Registers one item type with layout g8, drawn through bindSettingItem; the other two
        // slots are left null.
        val builder = RecyclerViewBinder.Builder()
        builder.recyclerView = requireView().findViewById<RecyclerView>(R.id.zu)
        builder.layoutManager = LinearLayoutManager(context)
        builder.register<VideoHistoryItem>(
            R.layout.g8, null,
            { _, dataBinder, data, _ ->
                bindSettingItem(dataBinder, data)
            },
            null
        )
        // The drawable id picks both the destination and the analytics key. The display, video and
        // audio rows share one action and differ only in the argument 0, 1 or 2. An unknown id
        // navigates nowhere but still logs setting_action with an empty key.
        builder.itemClickListener = RecyclerViewBinder.OnItemClickListener<VideoHistoryItem> { _, item, _ ->
            val key = when (item.position) {
                R.drawable.ty -> {
                    findNavController().navigateSafe(R.id.action_about)
                    "about_us"
                }
                R.drawable.vf -> {
                    findNavController().navigateSafe(
                        R.id.action_sub_setting,
                        SubSettingFragment.getNavigationArgs(0)
                    )
                    "display"
                }
                R.drawable.vh -> {
                    findNavController().navigateSafe(
                        R.id.action_sub_setting,
                        SubSettingFragment.getNavigationArgs(1)
                    )
                    "video"
                }
                R.drawable.wx -> {
                    findNavController().navigateSafe(
                        R.id.action_sub_setting,
                        SubSettingFragment.getNavigationArgs(2)
                    )
                    "audio"
                }
                R.drawable.vg -> {
                    findNavController().navigateSafe(
                        R.id.action_downloads_setting,
                        DownloadsSettingFragment.getNavigationArgs("system_setting")
                    )
                    "download"
                }
                else -> ""
            }
            EventTracker.getInstance().logEvent("setting_action", "act", key)
        }
        val recyclerViewBinding = builder.build()

        // Ties the binder to the value set further down under the same "list_data" key; the two
        // strings must stay equal.
        vm().bind("list_data", recyclerViewBinding)
        val list = arrayListOf<VideoHistoryItem>()

        // Rows are added in list order: display, video, audio, downloads, about. Each row's
        // drawable id must match a branch of the click listener.
        list.add(
            VideoHistoryItem(
                R.drawable.vf, requireContext().getString(R.string.kj),
                extra = requireContext().getString(R.string.xp)
            )
        )
        list.add(
            VideoHistoryItem(
                R.drawable.vh, requireContext().getString(R.string.xu),
                extra = requireContext().getString(R.string.xr)
            )
        )
        list.add(
            VideoHistoryItem(
                R.drawable.wx, requireContext().getString(R.string.xg),
                extra = requireContext().getString(R.string.xo)
            )
        )
        // The subtitle is abh when CommonUtils.needAllFilesAccess() is true and xq otherwise. It
        // is read once, when the view is set up.
        list.add(
            VideoHistoryItem(
                R.drawable.vg, requireContext().getString(R.string.ha),
                extra = requireContext().getString(if (CommonUtils.needAllFilesAccess()) R.string.abh else R.string.xq)
            )
        )
        list.add(
            VideoHistoryItem(
                R.drawable.ty, requireContext().getString(R.string.a4),
                extra = requireContext().getString(R.string.xn)
            )
        )

        vm().setBindingValue(
            "list_data",
            list
        )
    }


    override fun getContentLayoutId(): Int {
        return R.layout.f3
    }

    /**
     * Expects a BinderViewHolder and an item whose extra is a String. Every item built in initView
     * sets extra from getString, so both casts hold for this list. Any other holder or extra type
     * would throw ClassCastException.
     */
    fun bindSettingItem(
        helper: RecyclerViewBinder.ItemHolder,
        item: VideoHistoryItem
    ) {
        ((helper as RecyclerViewBinder.BinderViewHolder).getView(R.id.mi) as ImageView)
            .setImageResource(item.position)

        helper.setValue(R.id.abn, item.content)
        helper.setValue(R.id.abb, item.extra as String)
    }
}
