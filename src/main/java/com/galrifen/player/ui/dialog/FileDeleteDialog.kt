/*
 * A delete confirmation built on NormalTipDialog. The init block fills in the title, messages and
 * button labels, and sets a click callback that forwards confirm and cancel to the two listener
 * fields; initView can then hide one button.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.veltetor.videoplaymd.R

class FileDeleteDialog(
    context: Context,
    msg: CharSequence,
    sequence: CharSequence? = null,
    onDoneListener: (() -> Unit)? = null,
    onCancelListener: (() -> Unit)? = null,
    var leftText:String? = null,
    var rightText:String? = null,
    var isShowRight:Boolean = true
) : NormalTipDialog(context) {

    /**
     * The callback reads this field at click time, so reassigning it after construction still
     * takes effect.
     */
    var onDoneListener: (() -> Unit)? = onDoneListener
    var onCancelListener: (() -> Unit)? = onCancelListener

    init {
        title = context.getString(R.string.g_)
        this.msg = (msg)
        subMsg = (sequence)
        // Copied once here; changing leftText or rightText later does not update positiveText or
        // negativeText.
        positiveText = (rightText)
        negativeText = (leftText)
        normalClickListener = (object : NormalTipDialog.NormalClickCallback {
            override fun onConfirm() {
                this@FileDeleteDialog.onDoneListener?.invoke()
            }

            override fun onCancel() {
                this@FileDeleteDialog.onCancelListener?.invoke()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Applied after super.initView has run; false sets the view to GONE so it takes no layout
        // space.
        findViewById<TextView>(R.id.aad).visibility = if(isShowRight) View.VISIBLE else View.GONE
    }
}
