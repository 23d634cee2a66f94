/*
 * Sets a CompoundButton's checked state from the value; a null value throws at the !! assertion.
 */
package com.lib.mvvm.binding

import android.view.View
import android.widget.CompoundButton

public class CompoundButtonConsumer : ViewBinding.ViewConsumer<View, Boolean?> {
    public override fun accept(view: View, isChecked: Boolean?) {
        (view as CompoundButton).isChecked = isChecked!!
    }
}
