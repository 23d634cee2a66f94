/*
 * Writes the value into a TextView as its text; the view must be a TextView.
 */
package com.lib.mvvm.binding

import android.view.View
import android.widget.TextView

public class TextViewConsumer : ViewBinding.ViewConsumer<View, CharSequence?> {
    public override fun accept(view: View, text: CharSequence?) {
        (view as TextView).text = text
    }
}
