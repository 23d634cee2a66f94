package com.galrifen.player.ui.widget.expandablerecyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter of groups and their children, laid out flat: each group row is followed by its children
 * while the group is expanded. Tapping a group row expands or collapses it.
 */
abstract class ExpandableAdapter<VH : ExpandableAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val expandedGroups = mutableSetOf<Int>()
    private var enableAnimation = true
    private var expandEnable = true

    val expandOrCollapseEnable: Boolean
        get() = expandEnable

    abstract fun getGroupCount(): Int
    abstract fun getChildCount(groupPosition: Int): Int
    abstract fun onCreateGroupViewHolder(viewGroup: ViewGroup, viewType: Int): VH
    abstract fun onCreateChildViewHolder(viewGroup: ViewGroup, viewType: Int): VH
    abstract fun onBindGroupViewHolder(holder: VH, groupPosition: Int, expand: Boolean, payloads: List<Any>)
    abstract fun onBindChildViewHolder(holder: VH, groupPosition: Int, childPosition: Int, payloads: List<Any>)
    open fun onGroupViewHolderExpandChange(holder: VH, groupPosition: Int, animDuration: Long, expand: Boolean) {}

    fun setEnableAnimation(enable: Boolean) {
        enableAnimation = enable
    }

    fun setExpandOrCollapseEnable(enable: Boolean) {
        expandEnable = enable
    }

    fun isExpand(groupPosition: Int) = groupPosition in expandedGroups

    fun expandAllGroup() {
        expandedGroups.addAll(0 until getGroupCount())
        notifyDataSetChanged()
    }

    /** The group and child (-1 for the group row itself) at an adapter position. */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        for (group in 0 until getGroupCount()) {
            val size = 1 + if (isExpand(group)) getChildCount(group) else 0
            if (position < start + size) return group to position - start - 1
            start += size
        }
        throw IndexOutOfBoundsException("position $position of $start")
    }

    private fun groupAdapterPosition(groupPosition: Int) =
        (0 until groupPosition).sumOf { 1 + if (isExpand(it)) getChildCount(it) else 0 }

    override fun getItemCount(): Int =
        (0 until getGroupCount()).sumOf { 1 + if (isExpand(it)) getChildCount(it) else 0 }

    override fun getItemViewType(position: Int): Int = if (locate(position).second < 0) TYPE_GROUP else TYPE_CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        if (viewType == TYPE_GROUP) onCreateGroupViewHolder(parent, viewType) else onCreateChildViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val (group, child) = locate(position)
        if (child >= 0) {
            onBindChildViewHolder(holder, group, child, payloads)
            return
        }
        onBindGroupViewHolder(holder, group, isExpand(group), payloads)
        holder.itemView.setOnClickListener {
            val groupPosition = locate(holder.bindingAdapterPosition).first
            if (expandEnable) toggle(holder, groupPosition)
        }
    }

    private fun toggle(holder: VH, groupPosition: Int) {
        val expand = !isExpand(groupPosition)
        if (expand) expandedGroups.add(groupPosition) else expandedGroups.remove(groupPosition)
        onGroupViewHolderExpandChange(holder, groupPosition, if (enableAnimation) ANIM_DURATION else 0L, expand)
        val first = groupAdapterPosition(groupPosition) + 1
        val count = getChildCount(groupPosition)
        if (expand) notifyItemRangeInserted(first, count) else notifyItemRangeRemoved(first, count)
    }

    companion object {
        private const val TYPE_GROUP = 1
        private const val TYPE_CHILD = 2
        private const val ANIM_DURATION = 300L
    }
}
