/*
 * Reads a TextView's current text as the bound value for the view.
 */
package com.lib.mvvm.binding

import android.view.View
import android.widget.TextView

public class TextViewProvider : ViewBinding.ViewProvider<View, CharSequence?> {
    public override fun provide(view: View): CharSequence? {
        return (view as TextView).text
    }
}
