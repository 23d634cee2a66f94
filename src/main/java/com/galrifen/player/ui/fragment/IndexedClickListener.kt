/*
 * Click listener keyed by an index, with shared instances for 0 and 1. A click with any other
 * index throws NullPointerException.
 */
package com.galrifen.player.ui.fragment

import android.view.View

class IndexedClickListener(val index: Int) :
    View.OnClickListener {

    companion object {
        val ZERO_INSTANCE = IndexedClickListener(0)
        val ONE_INSTANCE = IndexedClickListener(1)
    }

    override fun onClick(v: View?) {
        // Indices 0 and 1 perform no action
        when (index) {
            0 -> {
            }

            1 -> {
            }

            else -> {
                throw NullPointerException()
            }
        }
    }
}
