/*
 * Forwards Toolbar menu clicks to the event's listener, passing the event name and the clicked
 * item's id.
 */
package com.lib.mvvm.event

import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

internal class MenuItemClickListener(private val viewEvent: ViewEvent): Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        viewEvent.mViewEventListener.onViewEvent(viewEvent.mEvent, item.itemId)
        return true
    }
}
