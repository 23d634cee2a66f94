/*
 * Binds audio rows for an editable, draggable list. Each row shows the title and either the artist
 * or artist-album, a checkbox that mirrors the item's selected flag, and a handle that is shown
 * only while dragging is enabled. Checkbox changes are passed to onCheckedChangeListener with the
 * row's current adapter position; convert itself never changes isSelected.
 */
package com.galrifen.player.music.ui.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.skin.content.res.SkinResources

class AudioListEditAdapter(
    list: List<UIAudioInfo>,
    var onCheckedChangeListener: ((compoundButton: CompoundButton, isChecked: Boolean, position: Int) -> Unit)? = null
) : BaseItemDraggableAdapter<UIAudioInfo, AudioListEditAdapter.Holder>(
    R.layout.fk,
    list
) {

    @SuppressLint("CheckResult")
    override fun convert(helper: Holder, item: UIAudioInfo) {
        helper.itemView.setPaddingRelative(
            0,
            b.dpToPx(mContext, 8f),
            b.dpToPx(mContext, 4f),
            b.dpToPx(mContext, 8f)
        )
        helper.setText(
            R.id.ab0,
            item.audioInfo?.title
        )
        helper.setText(
            R.id.a85,
            if (!TextUtils.isEmpty(item.audioInfo?.album))
                "${item.audioInfo?.artist}-${item.audioInfo?.album}"
            else
                "${item.audioInfo?.artist}"
        )

        helper.setTextColor(
            R.id.ab0,
            SkinResources.getColorStateList(mContext, R.color.textColorPrimary).defaultColor
        )

        helper.setTextColor(
            R.id.a85,
            SkinResources.getColorStateList(mContext, R.color.textColorPrimaryDark).defaultColor
        )

        helper.addOnClickListener(R.id.pr)
        // The old listener is removed first, so setting isChecked on a recycled holder does not
        // report a change for the item it showed before.
        helper.ivSelect.setOnCheckedChangeListener(null)
        helper.ivSelect.isChecked = item.isSelected
        // adapterPosition is read when the box is toggled, so the position stays correct after
        // rows have been dragged.
        helper.ivSelect.setOnCheckedChangeListener { button, isChecked ->
            onCheckedChangeListener?.invoke(button, isChecked, helper.adapterPosition)
        }

        // The handle stays visible only while itemDragEnabled is true; otherwise it is gone.
        helper.setGone(R.id.pr, itemDragEnabled)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class Holder(itemView: View) :
        BaseAudioAdapter.BaseAudioHolder(itemView) {
        var ivSelect: CheckBox = itemView.findViewById(R.id.qm)
    }
}
