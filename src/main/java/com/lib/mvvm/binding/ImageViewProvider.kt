/*
 * Returns the ImageView's current drawable, which is null when no image is set.
 */
package com.lib.mvvm.binding

import android.view.View
import android.widget.ImageView

public class ImageViewProvider : ViewBinding.ViewProvider<View, Any?> {
    public override fun provide(view: View): Any? {
        return (view as ImageView).getDrawable()
    }
}
