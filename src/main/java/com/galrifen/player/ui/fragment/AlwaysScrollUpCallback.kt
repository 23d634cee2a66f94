/*
 * Tells a SwipeRefreshLayout that its child can always scroll up, so a pull never starts a
 * refresh.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

object AlwaysScrollUpCallback : SwipeRefreshLayout.OnChildScrollUpCallback {
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return true
    }
}
