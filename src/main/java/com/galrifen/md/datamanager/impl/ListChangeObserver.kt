/*
 * Observer that refreshes the repository's videos whenever an observed list changes. The three
 * shared instances differ only by index, and any other index throws on change.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.Observer

class ListChangeObserver(private val index: Int) : Observer<List<*>> {
    override fun onChanged(value: List<*>) {
        when (index) {
            0,1,2 -> VideoDataManager.repository.refreshVideos()
            else -> throw NullPointerException()
        }
    }

    companion object {
        val FIRST = ListChangeObserver(0)
        val SECOND = ListChangeObserver(1)
        val THIRD = ListChangeObserver(2)
    }
}
