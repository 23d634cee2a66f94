/*
 * Shows a dialog with an optional image, title, subtitle, info text and up to two buttons,
 * configured by chained setters that only store values. onActivityCreated reads the stored values
 * and hides each section whose value is null or empty (or, for the image, -1), so setters must be
 * called before that step. Values changed afterwards are not shown. Both buttons dismiss the
 * dialog before calling their callback with the clicked view.
 */
package com.valvatec.base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.veltetor.videoplaymd.R

class ImageDialog : BaseDialog() {

    /**
     * 0 means that onActivityCreated substitutes R.color.a3, so a colour int of exactly 0 cannot
     * be chosen.
     */
    private var titleColor = 0

    @JvmField
    var positiveCallback: ((view: View) -> Unit)? = null
    @JvmField
    var negativeCallback: ((view: View) -> Unit)? = null

    private var titleText: String? = null
    private var infoText: CharSequence? = null
    private var subTitleText: CharSequence? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    /**
     * -1 means no image, and the image view is hidden.
     */
    private var imageResId: Int = -1
    private var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER
    /**
     * Passed to ConstraintSet.setDimensionRatio for R.id.mo; null keeps the layout's ratio, and
     * the value is ignored when no image is set.
     */
    private var ratio: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.b5, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing with state loss allowed still works after the host has saved its state; the
        // callback runs after dismissal.
        requireView().findViewById<TextView>(R.id.hx).setOnClickListener {
            dismissAllowingStateLoss()
            positiveCallback?.invoke(it)
        }
        requireView().findViewById<TextView>(R.id.hw).setOnClickListener {
            dismissAllowingStateLoss()
            negativeCallback?.invoke(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each section sets visibility in both branches, so the result depends only on the stored
        // values and not on the view's previous state.
        if (negativeText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hw).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.hw).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hw).text = negativeText
        }
        if (positiveText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hx).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.hx).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hx).text = positiveText
        }
        if (titleText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.a6p).visibility = View.GONE
        } else {
            // Example: setTitle("x") leaves titleColor 0, so it becomes R.color.a3 and is stored
            // for later runs.
            if (titleColor == 0) {
                titleColor = ContextCompat.getColor(requireContext(), R.color.a3)
            }
            requireView().findViewById<TextView>(R.id.a6p).setTextColor(titleColor)
            requireView().findViewById<TextView>(R.id.a6p).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.a6p).text = titleText
        }
        if (subTitleText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.a6w).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.a6w).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.a6w).text = subTitleText
        }
        if (imageResId != -1) {
            requireView().findViewById<AppCompatImageView>(R.id.mo).visibility = View.VISIBLE
            ratio?.let {
                // The clone copies R.id.rt's current constraints and changes only R.id.mo's ratio,
                // and the result is applied back to R.id.rt.
                val mConstraintSet = ConstraintSet()
                mConstraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.rt))
                mConstraintSet.setDimensionRatio(R.id.mo, ratio)
                requireView().findViewById<ConstraintLayout>(R.id.rt).setConstraintSet(mConstraintSet)
            }
            requireView().findViewById<AppCompatImageView>(R.id.mo).setImageResource(imageResId)
            requireView().findViewById<AppCompatImageView>(R.id.mo).scaleType = scaleType
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.mo).visibility = View.GONE
        }
        if (infoText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hj).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.hj).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hj).text = infoText
        }
    }

    /**
     * Every setter returns the dialog itself for chaining.
     */
    fun setPositiveButton(textString: String?) = apply {
        positiveText = textString
    }

    fun setNegativeButton(textString: String?) = apply {
        negativeText = textString
    }

    fun setSubTitle(sub: CharSequence?) = apply {
        subTitleText = sub
    }

    fun setImage(@DrawableRes imgRes: Int, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER) = apply {
        imageResId = imgRes
        this.scaleType = scaleType
    }

    /**
     * Leaving titleTextColor at 0 selects the fallback colour.
     */
    fun setTitle(titleText: String?, titleTextColor: Int = 0) = apply {
        this.titleColor = titleTextColor
        this.titleText = titleText
    }

    fun setInfo(infoText: CharSequence?) = apply {
        this.infoText = infoText
    }

    fun setRatio(ratio: String) = apply {
        this.ratio = ratio
    }

    fun setCanCancel(enable: Boolean) = apply {
        isCancelable = enable
    }

    fun setPositiveCallback(positiveCallback: ((view: View) -> Unit)?) = apply {
        this.positiveCallback = positiveCallback
    }

    fun setNegativeCallback(negativeCallback: ((view: View) -> Unit)?) = apply {
        this.negativeCallback = negativeCallback
    }
}
