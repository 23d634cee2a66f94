/*
 * Lists audios for selection, numbering each row from its adapter position and switching between
 * two child views depending on whether the audio's id already appears in existList.
 */
package com.galrifen.player.music.ui.adapter

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.adapter.BaseAudioAdapter.BaseAudioHolder

class SelectAudioAdapter(var existList: ArrayList<UIAudioInfo>?) :
    BaseAudioAdapter<BaseAudioHolder>(R.layout.fl) {
    override fun convert(helper: BaseAudioHolder, item: UIAudioInfo) {
        super.convert(helper, item)
        helper.itemView.setPadding(
            0,
            b.dpToPx(mContext, 8F),
            b.dpToPx(mContext, 16F),
            b.dpToPx(mContext, 8F)
        )
        // adapterPosition is zero-based, so the first row shows "1".
        helper.setText(R.id.aa5, "${helper.adapterPosition + 1}")
        // A null existList gives null, which takes the else branch just as false does; ids are
        // compared with ?. so two null ids also count as a match.
        val isExist = existList?.any { it.audioInfo?.id == item.audioInfo?.id }
        if (isExist == true) {
            helper.setGone(R.id.of, false)
            helper.setGone(R.id.a_3, true)
        } else {
            helper.setGone(R.id.of, true)
            helper.setGone(R.id.a_3, false)
        }
        // Both views register for clicks whichever of them is visible.
        helper.addOnClickListener(R.id.of)
        helper.addOnClickListener(R.id.a_3)
    }
}
