/*
 * Shows a dialog listing the scale modes passed in its arguments, one inflated row per mode id,
 * with the current mode marked by a check drawable. newInstance puts the current mode and the mode
 * list into the arguments bundle but sets the callback only as a field. initView reads the
 * arguments back and builds the rows, or closes the dialog if the list or the callback is missing.
 * Because the callback is not in the bundle, a fragment rebuilt by the system has no callback and
 * closes at once. Tapping a row moves the check, reports the mode id and dismisses.
 */
package com.galrifen.pl.ui.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.ui.controller.views.ScaleOverlayController

class VideoZoomDialogFragment : BaseDialogFragment() {

    var onSelectCallBack: ((checkedType:Int) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.m5
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Clears the container so that a second initView call does not add a duplicate set of
        // rows.
        view!!.findViewById<LinearLayout>(R.id.amm).removeAllViews()

        // This is null only when there are no arguments, and then no row starts checked.
        val curModel = arguments?.getInt("cur_model")

        val switchList = arguments?.getIntArray("mode_switch_list")
        if (switchList == null || onSelectCallBack == null){
            dismissAllowingStateLoss()
        }else {
            for (model in switchList){
                val view = LayoutInflater.from(context).inflate(R.layout.oq, this.view!!.findViewById<LinearLayout>(R.id.amm), false).also {
                    this.view!!.findViewById<LinearLayout>(R.id.amm).addView(it)
                }
                // A row is inflated and added before this lookup, so an id whose SCALE_MODES entry
                // is null still shows a row, but with no title and no click handler.
                ScaleOverlayController.SCALE_MODES[model]?.let {
                    val tvTitle = view.findViewById<TextView>(R.id.a8q)
                    val imgCheck = view.findViewById<ImageView>(R.id.qm)

                    tvTitle.text = requireContext().getString(it.titleRes)
                    // Only the row whose id equals curModel gets the checked drawable, and it is
                    // stored as the previous check for later taps.
                    imgCheck.setImageResource(if (curModel != null && curModel == model) {
                        lastImageView = imgCheck
                        R.drawable.a0d
                    } else { R.drawable.tn })

                    view.setOnClickListener {
                        imgCheck.setImageResource(R.drawable.a0d)
                        // The tapped row is checked first and the previously stored row is
                        // unchecked after it; then the mode id goes to the callback.
                        lastImageView?.setImageResource(R.drawable.tn)
                        onSelectCallBack?.invoke(model)
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * Holds the check image of the row marked at build time.
     */
    @JvmField
    var lastImageView: ImageView? = null

    companion object {
        @JvmStatic
        fun newInstance(switchList: IntArray?, curModel: Int,
                        onSelectCallBack: (checkedType:Int) -> Unit
        ) = VideoZoomDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("cur_model", curModel)
                putIntArray("mode_switch_list", switchList)
            }
            this.onSelectCallBack = onSelectCallBack
        }
    }
}
