/*
 * When the popup closes, this removes the AttachStateDismissListener from the anchor view so it no
 * longer dismisses an already closed menu.
 */
package com.galrifen.bwsr.page

import android.view.View
import androidx.appcompat.widget.PopupMenu

class PopupDismissListener(
    private val listener: AttachStateDismissListener,
    fragment: BrowserFragment,
    private val anchorView: View
) : PopupMenu.OnDismissListener {

    override fun onDismiss(menu: PopupMenu?) {
        anchorView.removeOnAttachStateChangeListener(listener)
    }
}
