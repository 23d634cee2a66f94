/*
 * Builds a two-button confirm dialog on BaseDialog: initView fills in the title and body,
 * optionally relabels both buttons, and wires each button to a ButtonClickListener that runs the
 * matching optional callback and then dismisses. The callbacks are read from the dialog at click
 * time, so they can be set or changed after construction.
 */
package com.galrifen.pl.ui.utils

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

class PlayerUICommonDialog(
    context: Context,
    var title: String? = null,
    var content: String? = null,
    var leftText: String? = null,
    var rightText: String? = null,
    var onLeftClickListener: (() -> Unit)? = null,
    var onRightClickListener: (() -> Unit)? = null
) : BaseDialog(
    context,
    R.style.ti
) {
    /**
     * Fixed width from dimension pw, converted to whole pixels; the height wraps the content.
     */
    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.pw)
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getLayoutId(): Int {
        return R.layout.jo
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Taps outside the dialog do not close it; only the two buttons do.
        setCanceledOnTouchOutside(false)
        val tvTitle = findViewById<TextView>(R.id.abn)
        tvTitle.text = title
        val tvContent = findViewById<TextView>(R.id.a8q)
        tvContent.text = content
        // Null or empty text keeps the label from the layout.
        if (!TextUtils.isEmpty(leftText)) {
            val tvCancel = findViewById<TextView>(R.id.a8g)
            tvCancel.text = leftText
        }
        if (!TextUtils.isEmpty(rightText)) {
            val tvOK = findViewById<TextView>(R.id.a_z)
            tvOK.text = rightText
        }

        // a_z gets kind 0 and a8g gets kind 1, matching the labels set above.
        findViewById<TextView>(R.id.a_z).setOnClickListener(ButtonClickListener(0, this))
        findViewById<TextView>(R.id.a8g).setOnClickListener(ButtonClickListener(1, this))
    }

    // kind 0 handles the right (OK) button, kind 1 the left (cancel) button
    class ButtonClickListener(private val kind: Int, private val dialog: PlayerUICommonDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Either button dismisses the dialog even when its callback is null.
            when (kind) {
                0 -> {
                    dialog.onRightClickListener?.invoke()
                    dialog.dismiss()
                }
                1 -> {
                    dialog.onLeftClickListener?.invoke()
                    dialog.dismiss()
                }
                else -> {
                    throw NullPointerException()
                }
            }

        }

    }
}
