/*
 * Dismisses the held popup menu once the watched view detaches from its window; attaching is
 * ignored.
 */
package com.galrifen.bwsr.page

import android.view.View
import androidx.appcompat.widget.PopupMenu

class AttachStateDismissListener(private val menu: PopupMenu) : View.OnAttachStateChangeListener {

    override fun onViewDetachedFromWindow(v: View?) {
        menu.dismiss()
    }

    override fun onViewAttachedToWindow(v: View?) {}
}
