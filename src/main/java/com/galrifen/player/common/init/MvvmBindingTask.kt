/*
 * Registers view binders in BindingRegistry's consumers map, keyed by view class: one for
 * ImageView and one for TextView. Each binder casts the view it receives and chooses an action
 * from the runtime type of the bound value. A value of any type not listed in its when block is
 * ignored.
 */
package com.galrifen.player.common.init

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lib.mvvm.binding.BindingRegistry
import com.lib.mvvm.binding.ViewBinding
import com.galrifen.player.common.alpha.BaseTask
import com.galrifen.player.utils.VideoThumbnailLoader

class MvvmBindingTask : BaseTask("MVVMTask", true) {
    override fun run() {
        val registry = BindingRegistry
        registry.consumers.put(
            ImageView::class.java, ImageViewBinder()
        )
        registry.consumers.put(
            TextView::class.java, TextViewBinder()
        )
    }

    class ImageViewBinder : ViewBinding.ViewConsumer<View, Any> {
        override fun accept(view: View, value: Any?) {
            // Throws ClassCastException if the binder is ever handed a view that is not an
            // ImageView.
            val imageView = view as ImageView
            // A String is treated as a thumbnail source for VideoThumbnailLoader. A Boolean
            // toggles the selected state rather than the image. An Int is a drawable resource id.
            // Null clears the image.
            when (value) {
                is String -> {
                    VideoThumbnailLoader.loadThumbnailUrl(value, imageView, null)
                }
                is Bitmap -> {
                    imageView.setImageBitmap(value)
                }
                is Drawable -> {
                    imageView.setImageDrawable(value)
                }
                is Int -> {
                    imageView.setImageResource(value)
                }
                is Boolean -> {
                    imageView.isSelected = value
                }
                null -> {
                    imageView.setImageDrawable(null)
                }
            }
        }
    }

    class TextViewBinder : ViewBinding.ViewConsumer<View, Any> {
        override fun accept(view: View, value: Any?) {
            val textView = view as TextView
            // A Boolean controls visibility only: false gives GONE, which frees the layout space.
            // An Int goes to setText(Int) as a string resource id, so a plain number such as 5
            // throws Resources.NotFoundException. Null clears the text to empty.
            when (value) {
                is Boolean -> {
                    textView.visibility = if (value) View.VISIBLE else View.GONE
                }
                is Int -> {
                    textView.setText(value)
                }
                is CharSequence -> {
                    textView.text = value
                }
                null -> {
                    textView.text = ""
                }
            }
        }
    }
}
