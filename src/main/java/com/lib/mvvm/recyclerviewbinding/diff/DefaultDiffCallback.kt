/*
 * Diff rule that treats items of the same runtime class as one item, comparing their contents by
 * equals.
 */
package com.lib.mvvm.recyclerviewbinding.diff

class DefaultDiffCallback<T : Any> : DiffCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem::class.java == newItem::class.java
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }
}
