package com.lib.valuebinding.ui

import android.view.View

/**
 * No-op defaults let subclasses override only the hooks they need.
 */
abstract class AbstractBindableView : ValueView {
    override var visible: Boolean = false

    override fun bindView(view: View) {

    }

    override fun recycle() {
    }
}
