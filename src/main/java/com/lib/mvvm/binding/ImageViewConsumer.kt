/*
 * Shows the bound value in an ImageView, choosing the setter by runtime type (Bitmap, Drawable or
 * Int resource id). A null value clears the image, and any other type leaves the view unchanged.
 */
package com.lib.mvvm.binding

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

public class ImageViewConsumer : ViewBinding.ViewConsumer<View, Any?> {
    public override fun accept(view: View, data: Any?) {
        val img: ImageView = (view as ImageView)
        if (data is Bitmap) {
            img.setImageBitmap(data as Bitmap)
        } else if (data is Drawable) {
            img.setImageDrawable(data as Drawable)
        } else if (data is Int) {
            img.setImageResource((data as Int)!!)
        } else if (data == null) {
            img.setImageDrawable(null)
        }
    }
}
