/*
 * Shows a list of color ints as oval swatches and marks one of them as selected by position.
 * setData replaces the list and turns the chosen color into an index, and every bind passes that
 * index to each holder, which compares it with its own adapter position. Each holder captures the
 * click listener when it is created, so the listener has to be set before the RecyclerView creates
 * holders. resetSelectedPosition only stores the new index, so the caller must trigger a refresh.
 */
package com.galrifen.player.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import kotlinx.android.extensions.LayoutContainer

class CustomSkinColorAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    @JvmField var onItemClickListener: RecyclerViewBinder.OnItemClickListener<Int>? = null

    private val dataList: ArrayList<Int> = arrayListOf()

    /**
     * Index into dataList, not a color value; 0 when the chosen color is not in the list.
     */
    private var selectedPosition: Int = 0

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CustomSkinColorHolder).onBind(dataList[position], selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.fp, parent, false)
        return CustomSkinColorHolder(view, onItemClickListener)
    }

    fun setData(colors: List<Int>, selectedColor: Int) {
        dataList.clear()
        dataList.addAll(colors)
        // For colors [red, green, blue] with selectedColor green, indexOf gives 1; a color not in
        // the list gives -1, which becomes 0 so the first swatch is marked. With duplicates, the
        // first match wins.
        val selectedIndex = dataList.indexOf(selectedColor)
        this.selectedPosition = if (selectedIndex == -1) 0 else selectedIndex
        // Full refresh, because the selected state of every visible holder may have changed.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: RecyclerViewBinder.OnItemClickListener<Int>?) {
        this.onItemClickListener = onItemClickListener
    }

    fun getOnItemClickListener(): RecyclerViewBinder.OnItemClickListener<Int>? {
        return onItemClickListener
    }

    /**
     * No notify call here, so visible rows keep their old mark until the caller refreshes the
     * adapter.
     */
    fun resetSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    class CustomSkinColorHolder(itemView: View, listener: RecyclerViewBinder.OnItemClickListener<Int>?) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {

        override val containerView: View
            get() = itemView

        @JvmField
        var colorValue: Int = -1

        init {
            // colorValue is read when the click happens, so the listener gets the color from the
            // latest bind, not the one at creation.
            listener?.let { l -> itemView.setOnClickListener { l.onItemClick(it, colorValue, adapterPosition ) } }
        }

        fun onBind(colorValue: Int, selectedColor: Int) {
            this.colorValue = colorValue
            // A new oval drawable is built on every bind and filled with this row's color.
            var drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(this.colorValue)
            containerView.findViewById<View>(R.id.g5).background = drawable
            // selectedColor holds a position here, so it is compared with adapterPosition, not
            // with colorValue.
            if (selectedColor == adapterPosition) {
                containerView.findViewById<AppCompatImageView>(R.id.g3).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.g5).animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).start()
            } else {
                // Scale is reset explicitly because a recycled view may still carry the 1.2 scale
                // from an earlier selected bind.
                containerView.findViewById<View>(R.id.g5).scaleX = 1f
                containerView.findViewById<View>(R.id.g5).scaleY = 1f
                containerView.findViewById<AppCompatImageView>(R.id.g3).visibility = View.GONE
            }
        }
    }
}
