/*
 * Binds (label, level) pairs to rows, each with a label and a vertical seek bar. Every seek bar
 * event is forwarded to one shared listener together with the row's adapter position. maxProgress
 * is copied into each bar at bind time, so it has to be set before rows are bound.
 */
package com.galrifen.pl.base.equalizer

import android.graphics.Color
import android.util.Pair
import android.view.View
import android.widget.SeekBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.widget.verticalseekbar.VerticalSeekBar
import com.galrifen.skin.content.res.SkinResources

class EqualizerAdapter: BaseQuickAdapter<Pair<String,Int>,EqualizerAdapter.Holder>(R.layout.jb) {

    var seekBarAdapterChangeListener:SeekBarAdapterChangeListener? = null

    /**
     * Changing this later only affects rows bound afterwards; with the default 0, every bar has
     * max 0.
     */
    var maxProgress:Int = 0

    override fun convert(holder: Holder?, item: Pair<String, Int>?) {
        if(holder == null){
            return
        }
        // A null item throws here.
        item!!

        holder.setText(R.id.a_6,item.first as String)
        val seekBar = holder.seekBar
        seekBar.max = maxProgress
        val proLevel = item.second as Int

        // Replaced on every bind, so a recycled holder reports only for its current row;
        // adapterPosition is read when the event fires, not when the row is bound.
        seekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekBarAdapterChangeListener?.onProgressChanged(holder.adapterPosition, seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seekBarAdapterChangeListener?.onStartTrackingTouch(holder.adapterPosition, seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekBarAdapterChangeListener?.onStopTrackingTouch(holder.adapterPosition, seekBar)
            }
        })
        // Set after the listener is attached, so a changed value reports onProgressChanged with
        // fromUser false. Values above max are clamped, e.g. maxProgress 10 and level 15 give
        // progress 10.
        seekBar.progress = proLevel
    }

    class Holder(itemView: View):BaseViewHolder(itemView){
        val seekBar: VerticalSeekBar = itemView.findViewById(R.id.a29)

        init {
            // Built once per holder, so the accent colour is read when the holder is created, not
            // on each bind.
            seekBar.progressDrawable = DrawableUtils.createProgressDrawable(Color.parseColor("#DDDDDD"),0,0,0,SkinResources.getColor(itemView.context, R.color.player_base_colorAccent),0)
        }
    }

    /**
     * The position passed in can be RecyclerView.NO_POSITION (-1) while the row is being removed
     * or rebound.
     */
    interface SeekBarAdapterChangeListener{
        fun onProgressChanged(position:Int,seekBar: SeekBar, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(position:Int,seekBar: SeekBar)
        fun onStopTrackingTouch(position:Int,seekBar: SeekBar)
    }
}
