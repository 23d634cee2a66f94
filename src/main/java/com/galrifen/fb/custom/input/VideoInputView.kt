/*
 * Inflates a video form field into a parent layout and keeps its selected video URI in step with a
 * FormInfo. On construction it styles the frame, sets the label, seeds the URI from the form's
 * existing value and draws the preview. When the form is modifiable, two FrameLayouts get
 * VideoInputClickListener instances for picking (action 0) and clearing (action 1). Anyone who
 * changes videoUri must then call updatePreview, because that method both redraws the thumbnail
 * and writes the URI back into the form.
 */
package com.galrifen.fb.custom.input

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltetor.videoplaymd.R
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.fb.custom.widget.LableView
import com.galrifen.skin.content.res.SkinResources
import kotlinx.android.extensions.LayoutContainer

class VideoInputView(parentView: ViewGroup, val formInfo: FormInfo, val onSelectVideoListener: (Intent, Int, (Int, Int, Intent?) -> Unit) -> Unit) : LayoutContainer {
    /**
     * The layout is inflated with attachToRoot false, so the init block adds it to the parent
     * itself.
     */
    override val containerView: View = LayoutInflater.from(parentView.context).inflate(R.layout.oo, parentView, false)

    val context: Context = parentView.context

    /**
     * A null or empty value means no video, and in both cases the form value is stored as null.
     */
    var videoUri: String? = null

    init {
        parentView.addView(containerView)
        containerView.run {
            findViewById<LinearLayout>(R.id.ud).apply {
                val color = SkinResources.getColor(
                    parentView.context,
                    R.color.divider
                )
                val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(parentView.context, 4f)

                val drawable = GradientDrawable().apply {
                    setColor(color)
                    shape = GradientDrawable.RECTANGLE
                }
                if (radius != 0) {
                    drawable.cornerRadius = radius.toFloat()
                }
                background = drawable
            }
            findViewById<TextView>(R.id.a_i).visibility = View.GONE
            findViewById<LableView>(R.id.as3).run {
                // A null label becomes empty text. The field is marked required only when required
                // is exactly true, so null counts as optional.
                setLabelText(formInfo.label ?: "", formInfo.required == true)
            }

            if (formInfo.value != null) {
                videoUri = formInfo.value.toString()
                updateFormValue()
            }
            updatePreview()

            // A null canBeModified counts as false, which attaches no click handlers and hides kf.
            if (formInfo.canBeModified == true) {
                findViewById<FrameLayout>(R.id.k1).setOnClickListener(VideoInputClickListener(0, this@VideoInputView))
                findViewById<FrameLayout>(R.id.kf).setOnClickListener(VideoInputClickListener(1, this@VideoInputView))
            } else {
                findViewById<FrameLayout>(R.id.kf).visibility = View.GONE
            }
        }
    }

    fun updateFormValue() {
        formInfo.value = if (videoUri.isNullOrEmpty()) {
            null
        } else {
            videoUri
        }
    }

    fun updatePreview() {
        val v = containerView
        // When a URI is set, Glide loads it into oi with center-crop and rounded corners. A
        // placeholder shows while loading and on failure, and the empty-state image is hidden.
        if (!videoUri.isNullOrEmpty()) {
            Glide.with(context)
                .load(videoUri)
                .apply(
                    RequestOptions()
                        .transforms(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelOffset(R.dimen.ed)))
                        .placeholder(SkinResources.getDrawable(context, R.drawable.ic_placeholder))
                        .error(SkinResources.getDrawable(context, R.drawable.ic_placeholder))
                ).into(v.findViewById<ImageView>(R.id.oi))
            v.findViewById<FrameLayout>(R.id.kf).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.of).visibility = View.GONE
            v.findViewById<ImageView>(R.id.oi).visibility = View.VISIBLE
        } else {
            // An empty drawable replaces the previous thumbnail, so a cleared video leaves no
            // stale image in oi.
            v.findViewById<ImageView>(R.id.oi).setImageDrawable(BitmapDrawable())
            v.findViewById<FrameLayout>(R.id.kf).visibility = View.GONE
            v.findViewById<ImageView>(R.id.of).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.oi).visibility = View.GONE
        }
        // Every preview refresh ends by syncing the form value, so clearing through action 1 also
        // sets formInfo.value to null.
        updateFormValue()
    }
}
