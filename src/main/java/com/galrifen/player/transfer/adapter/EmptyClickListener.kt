/*
 * A single shared click listener whose onClick does nothing at all.
 */
package com.galrifen.player.transfer.adapter

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
