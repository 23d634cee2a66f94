/*
 * Backs a cast device list in which CastDeviceModel entries are mixed with a "ROUTER_SCAN" string
 * marker. getItemViewType maps each entry to a view type and onCreateViewHolder inflates a layout
 * for it. Only device rows are bound, and each gets the current selected router. setData,
 * showSearchOnly and resetSearchHolder rewrite dataList and then refresh the whole list.
 */
package com.galrifen.pl.ui.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.ui.listener.ItemActionListener
import com.galrifen.tv.model.CastDeviceModel

class CastDeviceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{
        private const val VIEW_TYPE_ROUTER_LIST = 1001
        private const val VIEW_TYPE_ROUTER_SCAN = 1002
    }
    /**
     * Holds any type; entries that are neither a device nor the marker fall back to view type 1000
     * and layout l1.
     */
    val dataList = arrayListOf<Any>()
    var selectedRouter: CastDeviceModel? = null
    /**
     * Handed to each holder when it is created, so a listener set later does not reach holders
     * that already exist.
     */
    var onItemClickListener: ItemActionListener<CastDeviceModel>? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The string case matches by equals, so any "ROUTER_SCAN" string counts as the scan row.
        return when (dataList[position]){
            "ROUTER_SCAN" -> VIEW_TYPE_ROUTER_SCAN
            is CastDeviceModel -> VIEW_TYPE_ROUTER_LIST
            else -> 1000
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Scan and fallback rows show static layouts and are not bound.
        if (getItemViewType(position) == VIEW_TYPE_ROUTER_LIST){
            with(holder as CastDeviceListHolder){
                bind(dataList[position] as CastDeviceModel, selectedRouter)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            VIEW_TYPE_ROUTER_LIST -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.l2, parent, false)
                CastDeviceListHolder(view, onItemClickListener)
            }
            VIEW_TYPE_ROUTER_SCAN -> {
                CastDeviceEmptyHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.l3, parent, false)
                )
            }
            else -> {
                CastDeviceEmptyHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.l1, parent, false)
                )
            }
        }
    }

    /**
     * For example, two devices with no selection give three rows, the last being the scan row;
     * with a selection they give two rows.
     */
    fun setData(list: List<Any>, selectedRouter: CastDeviceModel?) {
        dataList.clear()
        dataList.addAll(list)
        this.selectedRouter = selectedRouter
        if (this.selectedRouter == null) {
            dataList.add("ROUTER_SCAN")
        }
        notifyDataSetChanged()
    }

    fun showSearchOnly() {
        dataList.clear()
        dataList.add("ROUTER_SCAN")
        notifyDataSetChanged()
    }

    fun resetSearchHolder() {
        // Removes the first marker and appends one at the end, so [marker, device] becomes
        // [device, marker], and a list with no marker gains one.
        dataList.remove("ROUTER_SCAN")
        dataList.add("ROUTER_SCAN")
        notifyDataSetChanged()
    }
}
