/*
 * Shows a list of playback speeds, marks the one equal to curSpeed, and reports the tapped speed
 * to onSelectListener before closing. initView runs initLayout, which builds a RecyclerView
 * adapter over the fixed speeds list. Each row's click swaps the checkmark images, then after 200
 * ms updates curSpeed, invokes the listener and dismisses. lastImageSelectView holds the image
 * view of the row bound as selected, so a tap can clear its mark.
 */
package com.galrifen.player.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.widget.VideoCatchLinearLayout

class SpeedSelectorDialog(private val activity: Activity, var curSpeed: Float, var onSelectListener: ((Float) -> Unit)?) :
    BaseDialog(activity) {

    /**
     * convert compares each entry to curSpeed as an exact float, so a speed missing from this
     * list, such as 1.25f, leaves every row unmarked.
     */
    val speeds = listOf(1.5f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f)
    var lastImageSelectView: ImageView? = null
    override fun getLayoutId(): Int {
        return R.layout.ly
    }

    override fun getWidth(): Int {
        return b.dpToPx(context, 280f)
    }

    private fun initLayout() {
        findViewById<RecyclerView>(R.id.a2h).apply {
            layoutManager = VideoCatchLinearLayout(context)
            adapter = object : BaseQuickAdapter<Float, BaseViewHolder>(
                R.layout.g7,
                speeds
            ) {
                override fun convert(helper: BaseViewHolder, item: Float?) {
                    helper.setText(R.id.a6b, "$item")
                    if (curSpeed == item) {
                        lastImageSelectView = helper.getView(R.id.mh)
                        helper.setImageResource(R.id.mh, R.drawable.tk)
                        helper.getView<ImageView>(R.id.mh).isSelected = true
                    } else {
                        helper.setImageResource(R.id.mh, R.drawable.tn)
                        helper.getView<ImageView>(R.id.mh).isSelected = false
                    }
                    helper.getView<View>(R.id.a0q).setOnClickListener {
                        helper.setImageResource(R.id.mh, R.drawable.tk)
                        lastImageSelectView?.setImageResource(R.drawable.tn)
                        // The 200 ms delay keeps the new checkmark on screen before the dialog
                        // closes, and the row position is read only when the delay ends.
                        postDelayed({
                            curSpeed = speeds[helper.adapterPosition]
                            onSelectListener?.invoke(curSpeed)
                            dismiss()
                        }, 200)
                    }
                }
            }
        }

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // Tapping this view closes the dialog without calling onSelectListener, so curSpeed stays
        // as it was.
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            dismiss()
        }

    }

    override fun getHeight(): Int {
        return super.getHeight()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initLayout()
    }
}
