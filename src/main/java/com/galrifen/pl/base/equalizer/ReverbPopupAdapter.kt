/*
 * Writes each string into the row's text view; a null helper skips binding, and a null item
 * throws.
 */
package com.galrifen.pl.base.equalizer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R

class ReverbPopupAdapter: BaseQuickAdapter<String,BaseViewHolder>(R.layout.jd) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.a7u,item!!)
    }
}
