package com.galrifen.player.transfer.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.getScreenWidth
import com.veltetor.videoplaymd.R
import com.galrifen.player.transfer.entity.UIBluetoothDevice

class TransferBluetoothAdapter : BaseQuickAdapter<UIBluetoothDevice, TransferBluetoothAdapter.ViewHolder>(R.layout.ni) {

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Sets each item to the getScreenWidth() value divided by 3.5, so about three and a half items fit
         * across. For example, 1080 / 3.5 = 308.57, stored as 308.
         */
        init {
            val lp = itemView.layoutParams
            val screenWidth = itemView.context.getScreenWidth()
            lp.width = (screenWidth / 3.5).toInt()
            itemView.layoutParams = lp
        }
    }

    override fun convert(helper: ViewHolder, item: UIBluetoothDevice?) {
        // Throws if the adapter holds a null device.
        helper.setText(R.id.a_t, item!!.name)
        helper.setImageResource(R.id.mo, R.drawable.a0u)
    }
}
