/*
 * Hosts one image child view at a time and swaps it on each loadImage call. An SVGA URL gets an
 * SVGAImageView loaded through Glide as a file. Any other URL gets a SkinColorFilterImageView
 * loaded as a drawable. Either way the new child starts hidden, and a target object gets this
 * view, the URL and onComplete. Turning animEnable off calls showStaticFrame, which rewinds an
 * animating SVGA to frame 0, or reloads a GIF URL as a plain bitmap to show a still frame.
 * currentView and currentUrl carry state between these calls, and gifLoading stops overlapping
 * bitmap requests.
 */
package com.galrifen.player.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.didiglobal.booster.instrument.c
import com.opensource.svgaplayer.SVGAImageView
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView

class ActiveImageView : FrameLayout {

    /**
     * Setting true only stores the flag; only a switch to false freezes the current view.
     */
    var animEnable = true
        set(value) {
            field = value
            if (!value) {
                // 当动画不可用时，显示第一帧的StaticImage
                showStaticFrame()
            }
        }

    /**
     * Besides the current view, the stored value is copied into every later non-SVGA view that
     * loadImage creates, so it can be set before loading.
     */
    var autoFilterLightColor: Boolean = false
        set(value) {
            field = value
            // 仅当是 SkinColorFilterImageView 时设置
            (currentView as? SkinColorFilterImageView)?.autoFilterLightColor = value
        }

    /**
     * The URL of the latest loadImage call, which showStaticFrame reloads as a bitmap.
     */
    var currentUrl: String? = null

    var currentView: ImageView? = null

    /**
     * True while a first-frame bitmap request is pending, and reset when it is ready, cleared or
     * failed.
     */
    private var gifLoading: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 统一的图片加载方法，支持SVGA、GIF和普通图片
     * @param url 图片或动画的URI
     * @param onComplete 完成时的回调
     */
    fun loadImage(url: String, onComplete: () -> Unit) {
        currentUrl = url
        // 根据文件类型选择合适的 View 类型
        val isSvga = url.contains(".svga")
        val isGif = url.contains(".gif")

        c.logInfo("ActiveImageView", "setImageUri $url")

        // 移除之前的View
        currentView?.let {
            removeView(it)
        }

        // 创建新的View
        val newView = when {
            isSvga -> {
                SVGAImageView(context)
            }

            else -> {
                SkinColorFilterImageView(context).also {
                    it.autoFilterLightColor = autoFilterLightColor
                }
            }
        }
        // 设置ScaleType
        newView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // 添加到容器
        addView(newView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        currentView = newView
        // The new child starts hidden, and nothing in this class makes it visible again.
        newView.visibility = View.GONE

        // 根据类型选择加载方式
        when {
            isSvga -> {
                // 使用Glide加载SVGA文件
                Glide.with(context).asFile().load(url)
                    .into(SvgaResourceTarget(this, url, onComplete))
            }

            else -> {
                // 使用Glide加载普通图片和GIF
                Glide.with(context).asDrawable().load(url)
                    .into(ImageResourceTarget(this, url, onComplete))
            }
        }
    }

    // 显示首帧静帧图
    fun showStaticFrame() {
        // Returns without doing anything when nothing has been loaded yet.
        val currentDrawable = currentView ?: return

        if (currentDrawable is SVGAImageView) {
            // A non-animating SVGA view falls through to the GIF check below.
            if (currentDrawable.isAnimating) {
                currentDrawable.stepToFrame(0, false)
                return
            }
        }

        // 已经在加载则不重复加载
        if (gifLoading) return

        // Static images without a GifDrawable are left unchanged.
        if (currentDrawable.drawable != null) {
            // GifDrawable首帧图
            if (currentView?.drawable is GifDrawable) {
                gifLoading = true
                Glide.with(context).asBitmap().load(currentUrl)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            gifLoading = false
                            // The identity check drops the bitmap if loadImage replaced the view
                            // while the request was pending.
                            if (currentView === currentDrawable) currentDrawable.setImageBitmap(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            gifLoading = false
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            gifLoading = false
                        }
                    })
            }
        }
    }
}
