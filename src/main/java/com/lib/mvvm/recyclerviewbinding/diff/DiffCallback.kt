/*
 * Adapts DiffUtil's position-based callback to item-based checks: updateList copies both lists,
 * then DiffUtil's position calls look items up in those copies and pass them to the two abstract
 * per-item methods.
 */
package com.lib.mvvm.recyclerviewbinding.diff

import androidx.recyclerview.widget.DiffUtil

import java.util.ArrayList

abstract class DiffCallback<T> : DiffUtil.Callback() {
    private val mOldList: MutableList<T> = ArrayList()
    private val mNewList: MutableList<T> = ArrayList()

    /**
     * Call this before each diff; because the lists are copied, later edits to the caller's lists
     * don't shift positions mid-diff.
     */
    fun updateList(oldList: List<T>, newList: List<T>) {
        mOldList.clear()
        mOldList.addAll(oldList)
        mNewList.clear()
        mNewList.addAll(newList)
    }

    override fun getOldListSize(): Int = mOldList.size

    override fun getNewListSize(): Int = mNewList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(mOldList[oldItemPosition], mNewList[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areContentsTheSame(mOldList[oldItemPosition], mNewList[newItemPosition])
    }

    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean
}
