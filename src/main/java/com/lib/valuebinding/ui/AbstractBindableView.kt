/*
 * Base ValueView that keeps visibility in a plain field, false by default, while bindView and
 * recycle do nothing.
 */
package com.lib.valuebinding.ui

import android.view.View

abstract class AbstractBindableView : ValueView {
    @JvmField var visible: Boolean = false
    override fun isVisible() = visible
    override fun setVisible(visivle: Boolean) { visible = visivle }

    override fun bindView(view: View) {

    }

    override fun recycle() {
    }
}
