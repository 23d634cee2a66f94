/*
 * Shows a delete confirmation with a checkbox whose state is handed to onDoneListener, plus
 * optional overrides for the tip, checkbox label and confirm button text. initView applies each
 * override only when it is non-null, shows or hides the checkbox row, and wires the cancel,
 * confirm and checkbox label views to DeleteSourceFileButtonListener with indexes 0, 1 and 2.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

/**
 * Delete source file dialog
 */

class DeleteSourceFileDialog(
    context: Context,
    var isShowDeleteSource: Boolean,
    var onDoneListener: ((Boolean) -> Unit)? = null,
    var onCancelListener: (() -> Unit)? = null,
    var tipString: String? = null,
    var checkBoxTip: String? = null,
    var ok: String? = null
) : BaseDialog(
    context
) {

    override fun getLayoutId(): Int {
        return R.layout.cq
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.re)
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (tipString != null) {
            findViewById<TextView>(R.id.a6o).text = tipString
        }
        if (checkBoxTip != null) {

            findViewById<TextView>(R.id.a8k).text = checkBoxTip
        }
        if (ok != null) {

            findViewById<TextView>(R.id.a_z).text = ok
        }
        // When isShowDeleteSource is false, the row holding the checkbox is hidden, yet confirm
        // still reports its state.
        findViewById<LinearLayout>(R.id.u1).visibility =
            if (isShowDeleteSource) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.a8g).setOnClickListener(DeleteSourceFileButtonListener(0, this))
        findViewById<TextView>(R.id.a_z).setOnClickListener(DeleteSourceFileButtonListener(1, this))
        findViewById<TextView>(R.id.a8k).setOnClickListener(DeleteSourceFileButtonListener(2, this))
    }
}
