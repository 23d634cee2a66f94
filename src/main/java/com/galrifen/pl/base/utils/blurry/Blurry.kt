package com.galrifen.pl.base.utils.blurry

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.galrifen.pl.base.utils.blurry.internal.BlurOptions
import com.galrifen.player.common.init.CommonUtils

/** Gets the blurred picture of a [Blurry.BlurTask], instead of showing it in the target. */
fun interface BlurCallback {
    fun onBlurComplete(blurDrawable: BitmapDrawable?)
}

object Blurry {
    const val TAG = "Blurry"

    /**
     * Blurs [bitmap] as [options] say (scaled down by about radius / 4 and box-blurred by the rest
     * of the radius, through CommonUtils.blurBitmap), lays the colour over it and shows it in the target;
     * [async] blurs off the main thread. [callback] gets the drawable instead, when given.
     */
    class BlurTask(
        private val context: Context?,
        private val bitmap: Bitmap?,
        private val options: BlurOptions,
        private val async: Boolean,
        private val callback: BlurCallback?
    ) {
        fun into(target: ImageView?) {
            if (bitmap == null) return
            if (!async) return show(target, blur())
            Thread {
                val drawable = blur()
                Handler(Looper.getMainLooper()).post { show(target, drawable) }
            }.start()
        }

        private fun show(target: ImageView?, drawable: BitmapDrawable) {
            if (callback != null) callback.onBlurComplete(drawable) else target?.setImageDrawable(drawable)
        }

        private fun blur(): BitmapDrawable {
            val factor = maxOf(1, options.radius / 4)
            val small = CommonUtils.blurBitmap(bitmap!!, maxOf(1, options.radius / factor), false, 1f / factor)
            Canvas(small).drawColor(options.color)
            return BitmapDrawable(context?.resources, small)
        }
    }
}
