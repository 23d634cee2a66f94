/*
 * Two shared click listeners for image cells, told apart by an integer kind: ON_COMPLETED_CLICK
 * has kind 0 and ON_PENDING_CLICK has kind 1.
 */
package com.galrifen.player.transfer.adapter

import android.view.View

class ImageItemClickListener(private val kind: Int) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {

            }
            1 -> {

            }
            else -> {
                // Only the two companion instances are built here, so this branch throws on click
                // only if some other kind is used.
                throw NullPointerException()
            }
        }
    }

    companion object {
        val ON_COMPLETED_CLICK: ImageItemClickListener =
                ImageItemClickListener(0)
        val ON_PENDING_CLICK: ImageItemClickListener =
                ImageItemClickListener(1)
    }
}
