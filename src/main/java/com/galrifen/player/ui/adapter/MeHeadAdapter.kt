/*
 * Binds VideoHistoryItem rows to one layout. layoutType and position act as drawable resource ids
 * for two images, the skin-colored image is always shown selected, and the selected flag decides
 * whether ak8 is hidden.
 */
package com.galrifen.player.ui.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView

class MeHeadAdapter(datas: List<VideoHistoryItem>) :
    BaseMultiItemQuickAdapter<VideoHistoryItem, BaseViewHolder>(datas) {

    companion object {}

    init {
        addItemType(0, R.layout.nl)
    }

    override fun convert(helper: BaseViewHolder, item: VideoHistoryItem) {
        helper.setText(
            R.id.a7u, item.content
        );
        helper.getView<SkinColorPrimaryImageView>(R.id.o5).run {
            this.isSelected = true;
            this.setImageResource(item.layoutType)
        }
        helper.setImageResource(R.id.o4, item.position)
        // setGone hides ak8 when selected is true and shows it otherwise.
        helper.setGone(R.id.ak8, item.selected)
    }


}
