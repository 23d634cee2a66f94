/*
 * Shows a delete-task confirmation with cancel and confirm buttons and a checkbox row that
 * isShowDeleteSource shows or hides. All three clickable views share the
 * DeleteTaskInfoButtonListener class, told apart by index, which calls onDoneListener or
 * onCancelListener and then dismisses; with the row hidden, confirm always reports true.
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
 * Delete task info dialog
 */

class DeleteTaskInfoDialog(
    context: Context,
    var isShowDeleteSource: Boolean,
    var onDoneListener: ((Boolean) -> Unit)? = null,
    var onCancelListener: (() -> Unit)? = null
) : BaseDialog(
    context
) {

    override fun getLayoutId(): Int {
        return R.layout.cr
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.a8g).setOnClickListener(DeleteTaskInfoButtonListener(0, this))
        findViewById<TextView>(R.id.a_z).setOnClickListener(DeleteTaskInfoButtonListener(1, this))
        findViewById<TextView>(R.id.a8k).setOnClickListener(DeleteTaskInfoButtonListener(2, this))
        findViewById<LinearLayout>(R.id.u1).visibility =
            if (isShowDeleteSource) View.VISIBLE else View.GONE
    }
}
