/*
 * Makes a Toolbar's menu item clicks report to the given event's listener.
 */
package com.lib.mvvm.event

import androidx.appcompat.widget.Toolbar

class ToolbarEventBinder : EventHandler<Toolbar> {
    override fun handle(src: Toolbar, emitter: ViewEvent) {
        src.setOnMenuItemClickListener(MenuItemClickListener(emitter))
    }
}
