/*
 * Applies a Boolean to a CheckableImageView's checked state; a null value leaves the state
 * unchanged, and other view or value types fail the cast.
 */
package com.galrifen.bwsr.page

import android.view.View
import com.lib.mvvm.binding.ViewBinding
import com.valvatec.base.widget.CheckableImageView

class CheckedStateBinder () : ViewBinding.ViewConsumer<View, Any?> {

    override fun accept(view: View, value: Any?) {
        (view as CheckableImageView).run {
            (value as Boolean?)?.let {
                isChecked = it
            }
        }
    }

}
