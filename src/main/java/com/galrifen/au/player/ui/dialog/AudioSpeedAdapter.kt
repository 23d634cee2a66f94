/*
 * Binds one speed option per row with its label, coloring it with the primary player color when
 * its value equals the selected speed passed in, and with the normal text color otherwise.
 */
package com.galrifen.au.player.ui.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.skin.content.res.SkinCompatResources

class AudioSpeedAdapter(var speed: Speed, datas: MutableList<Speed>) : BaseQuickAdapter<Speed, BaseViewHolder>(R.layout.ac, datas) {

    override fun convert(helper: BaseViewHolder?, item: Speed?) {
        helper?.setTextColor(
            R.id.a5w,
            SkinCompatResources.getColor(AppGlobals.context, if (speed.value == item?.value) R.color.audio_player_colorPrimary else R.color.textColorPrimary))
        helper?.setText(R.id.a5w, item?.text)
    }

}
