/*
 * Binds one cast device row: the name and icon use the primary colour when the row's device has
 * the same id as the connected device, and white text with no icon tint otherwise. A row click
 * sends the holder's bound device and adapter position to the listener.
 */
package com.galrifen.pl.ui.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.ui.listener.ItemActionListener
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.tv.model.CastDeviceModel

import kotlinx.android.extensions.LayoutContainer

class CastDeviceListHolder(
    itemView: View,
    listener: ItemActionListener<CastDeviceModel>?
) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    /**
     * The listener is set once per holder but reads routeInfo when clicked, so it reports the
     * device bound last; a click before the first bind would hit an uninitialized lateinit.
     */
    init {
        itemView.setOnClickListener {
            listener?.onItemAction(itemView, adapterPosition, routeInfo)
        }
    }

    lateinit var routeInfo: CastDeviceModel

    fun bind(device: CastDeviceModel, connectedDevice: CastDeviceModel?) {
        routeInfo = device
        // The match uses id, not object identity: a connected device with id "x" highlights the
        // row whose device id is "x". A null connected device highlights nothing.
        val isSelected = connectedDevice != null && connectedDevice.id == device.id
        containerView.findViewById<AppCompatTextView>(R.id.a12).run {
            if (isSelected) {
                setTextColor(
                    SkinResources.getColor(
                        itemView.context,
                        R.color.player_ui_colorPrimary
                    )
                )
            } else {
                setTextColor(Color.WHITE)
            }
            text = routeInfo.name
        }
        containerView.findViewById<ImageView>(R.id.p7).run {
            if (isSelected){
                setColorFilter(
                    SkinResources.getColor(
                        itemView.context,
                        R.color.player_ui_colorPrimary
                    )
                )
            } else {
                // Clearing the filter keeps a recycled row that was highlighted from keeping its
                // tint.
                colorFilter = null
            }
        }
    }
}
