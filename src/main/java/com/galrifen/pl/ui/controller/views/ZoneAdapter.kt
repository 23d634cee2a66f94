/*
 * Base adapter for the tile strip: subclasses give the count, a fixed tile width and layouts, and
 * fill each tile in convert.
 */
package com.galrifen.pl.ui.controller.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ZoneAdapter : RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder>() {

    var itemHeight = 0

    abstract fun getItemWidth(): Int

    abstract fun getLayoutId(position: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
        // getLayoutId receives the view type here, and RecyclerView's default getItemViewType
        // gives 0 for every item.
        val root: View = LayoutInflater.from(parent.context)
            .inflate(getLayoutId(viewType), parent, false)
        // Forces each tile to getItemWidth, overriding the width from the inflated layout.
        root.layoutParams.width = getItemWidth()
        return ZoneViewHolder(root)
    }

    abstract fun convert(view: View, position: Int, viewType: Int)

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
        val r = holder.itemView
        // Passes the item's view type along so convert can tell item kinds apart.
        convert(r, position, getItemViewType(position))
    }

    class ZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
