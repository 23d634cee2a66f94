/*
 * Reads a CompoundButton's checked state; any other view type throws at the cast.
 */
package com.lib.mvvm.binding

import android.view.View
import android.widget.CompoundButton

public class CompoundButtonProvider : ViewBinding.ViewProvider<View, Boolean?> {
    public override fun provide(view: View): Boolean? {
        return (view as CompoundButton).isChecked
    }
}
