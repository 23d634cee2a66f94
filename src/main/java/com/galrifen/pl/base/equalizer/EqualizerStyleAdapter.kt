/*
 * Draws each style name as a rounded chip whose background is built in code from the item's
 * selected flag. StyleItem holds the name and the flag. The adapter only reads the flag, so
 * callers change selected and notify the adapter to redraw. A new GradientDrawable is created on
 * every bind, so rows share no background state.
 */
package com.galrifen.pl.base.equalizer

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources

class EqualizerStyleAdapter : BaseQuickAdapter<EqualizerStyleAdapter.StyleItem,EqualizerStyleAdapter.Holder>(R.layout.jc){

    /**
     * A null holder skips binding; a null item throws.
     */
    override fun convert(helper: Holder?, item: StyleItem?) {
        helper ?: return
        item!!
        with(helper.tvStyleName,{
            text = item.styleName

            val drawable:GradientDrawable
            val radius: Int
            val strokeWidth:Int
            val strokeColor:Int
            // Selected chips are filled with the skin's primary colour and have no outline. Other
            // chips are transparent with a semi-transparent white outline. Both use the same
            // b.dpToPx(mContext, 20.0f) radius.
            if(item.selected){
                radius = b.dpToPx(mContext, 20.0f)
                strokeWidth = 0
                strokeColor = 0
                drawable = GradientDrawable()
                drawable.setColor(SkinResources.getColor(mContext,R.color.player_base_colorPrimary))
                drawable.shape = GradientDrawable.RECTANGLE
            }else{
                radius = b.dpToPx(mContext, 20.0f)
                strokeWidth = b.dpToPx(mContext, 1.0f)
                strokeColor = Color.parseColor("#88FFFFFF")
                drawable = GradientDrawable()
                drawable.setColor(Color.TRANSPARENT)
                drawable.shape = GradientDrawable.RECTANGLE
            }

            // The corner radius is applied only when it computes to a nonzero value.
            if(radius != 0){
                drawable.cornerRadius = radius.toFloat()
            }

            // Selected items reach here with strokeWidth 0 and skip setStroke; unselected ones get
            // the outline computed above.
            if(strokeWidth != 0){
                drawable.setStroke(strokeWidth,strokeColor)
            }

            // A fresh background is assigned on each bind, so a recycled view never keeps the
            // previous row's style.
            background = drawable
        })
    }

    /**
     * selected starts false, so no chip is highlighted until a caller sets it.
     */
    class StyleItem(var styleName: String){
        var selected = false
    }

    class Holder(itemView: View):BaseViewHolder(itemView){
        /**
         * Looked up once per holder rather than on each bind.
         */
        val tvStyleName : TextView = itemView.findViewById(R.id.ab_)
    }
}
