/*
 * Puts a grid of folders into selection mode by setting every folder to view type 1 with its own
 * layout. On each bind, a check box is synced to the folder's isSelect flag and reports user
 * toggles with the row's adapter position. One child view is dimmed to half alpha while checked.
 */
package com.galrifen.player.ui.adapter

import android.widget.CheckBox
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.player.bean.ui.UIFolder

class SelectableFolderGridAdapter(
    data: List<UIFolder>,
    var onCheckedChangeListener: ((compoundButton: CompoundButton, checked: Boolean, position: Int) -> Unit)? = null,
    ) : FolderGridAdapter(data), AdapterDataSource<UIFolder> {

    init {
        data.forEach {
            it.itemType = 1
        }
        addItemType(1, R.layout.an)
    }

    override fun convert(helper: BaseViewHolder, item: UIFolder) {
        super.convert(helper, item)

        val checkBox = helper.getView<CheckBox>(R.id.qm)
        // The listener is cleared before isChecked is set, so the listener left on a recycled view
        // does not fire for this programmatic change.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item.isSelect
        checkBox.setOnCheckedChangeListener { compoundButton, checked ->
            onCheckedChangeListener?.invoke(compoundButton, checked,  helper.adapterPosition)
            helper.setAlpha(R.id.kk, if (checked) 0.5f else 1f)
        }
        helper.setVisible(R.id.v0, false)
        helper.setAlpha(R.id.kk, if (item.isSelect) 0.5f else 1f)
    }
}
