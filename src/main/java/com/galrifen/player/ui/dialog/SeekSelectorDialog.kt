/*
 * Lists fixed seek steps in seconds, marks the one currently configured, and on a tap saves the
 * chosen step to SeekConfig, reports it to onSelectListener and closes. The marked row comes from
 * curSeconds, which initView loads from SeekConfig before the list is built. lastImageSelectView
 * remembers the marked row's image so that a tap can unmark it.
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
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.widget.VideoCatchLinearLayout
import com.galrifen.pl.ui.publish.SeekConfig

class SeekSelectorDialog(
    private val activity: Activity,
    var onSelectListener: ((Int) -> Unit)?
) : BaseDialog(activity) {

    val seconds = listOf(5, 10, 15, 20, 30, 60)
    /**
     * Holds seconds[0] only until initView reads the configured step; if that step is not in
     * seconds, no row is marked.
     */
    var curSeconds: Int = seconds[0]
    var lastImageSelectView: ImageView? = null

    override fun getWidth(): Int = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 280f)

    override fun getHeight(): Int = super.getHeight()

    override fun getLayoutId(): Int = R.layout.dm

    override fun initView(savedInstanceState: Bundle?) {
        curSeconds = SeekConfig.getDoubleTapSeekStep()
        initLayout()
    }

    private fun initLayout() {
        findViewById<RecyclerView>(R.id.a2h).layoutManager =
            VideoCatchLinearLayout(findViewById<RecyclerView>(R.id.a2h).context)
        findViewById<RecyclerView>(R.id.a2h).adapter =
            object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.g7, seconds) {
                override fun convert(helper: BaseViewHolder, item: Int?) {
                    helper.setText(R.id.a6b, "${item}")
                    // For example, a stored step of 15 marks the third row (index 2) and records
                    // its image view.
                    if (curSeconds == item) {
                        lastImageSelectView = helper.getView(R.id.mh)
                        helper.setImageResource(R.id.mh, R.drawable.tk)
                        helper.getView<View>(R.id.mh).isSelected = true
                    } else {
                        helper.setImageResource(R.id.mh, R.drawable.tn)
                        helper.getView<View>(R.id.mh).isSelected = false
                    }
                    helper.getView<View>(R.id.a0q).setOnClickListener {
                        // The images swap at once, while saving the value and dismissing wait 200
                        // ms.
                        helper.setImageResource(R.id.mh, R.drawable.tk)
                        lastImageSelectView?.setImageResource(R.drawable.tn)
                        this@SeekSelectorDialog.findViewById<RecyclerView>(R.id.a2h).postDelayed({
                            // The position is read when the delayed action runs and indexes
                            // seconds directly, so the fourth row (index 3) gives 20.
                            val currentPos = helper.adapterPosition
                            val seekStep = seconds[currentPos]
                            SeekConfig.cachedSeekStep = seekStep
                            com.google.android.material.internal.c.Y0("doube_tap_seek", seekStep)
                            curSeconds = seconds[currentPos]
                            onSelectListener?.invoke(curSeconds)
                            dismiss()
                        }, 200)
                    }
                }
            }
        // Outside taps and the back key both close the dialog without calling onSelectListener, as
        // does the text view below.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            dismiss()
        }
    }
}
