/*
 * Adds selection state to the video grid for item types 0 and 1. The selection control is either a
 * CheckBox, which is synced and reports toggles by adapter position, or an ImageView whose
 * drawable switches between two overridable resources. Type 0 items also show one child view only
 * while selected. Other item types get no selection binding.
 */
package com.galrifen.player.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.player.bean.ui.VideoListItem

open class SelectableVideoGridAdapter(
    data: List<VideoListItem>, layoutResId: Int = R.layout.ap,
    otherLayoutResId: Int = R.layout.`as`,
    var onCheckedChangeListener: ((compoundButton: CompoundButton, checked: Boolean, position: Int) -> Unit)? = null
) : VideoGridAdapter(data, layoutResId, otherLayoutResId), AdapterDataSource<VideoListItem> {

    /**
     * Subclasses can override these two drawables to change the icons used when the selection
     * control is an ImageView.
     */
    open val selectedDrawableResId = R.drawable.zm
    open val unSelectedDrawableResId = R.drawable.zl

    override fun convert(helper: BaseViewHolder, item: VideoListItem) {
        super.convert(helper, item)
        when (item.itemType) {
            0, 1 -> {
                val view = helper.getView<View>(R.id.qm)
                view.let {
                    if (view is CheckBox) {
                        // Removing the listener first means setting isChecked on a recycled row
                        // does not invoke the callback.
                        view.setOnCheckedChangeListener(null)
                        view.isChecked = item.isSelected
                        view.setOnCheckedChangeListener { compoundButton, checked ->
                            onCheckedChangeListener?.invoke(compoundButton, checked, helper.adapterPosition)
                        }
                    } else if (view is ImageView) {
                        view.setImageResource(if (item.isSelected) selectedDrawableResId else unSelectedDrawableResId)
                        helper.getView<ImageView>(R.id.qm)?.isSelected = item.isSelected
                    }
                }
                if (item.itemType == 0) {
                    helper.setVisible(R.id.v0, item.isSelected)
                }
            }
        }
    }
}
