/*
 * Two-button confirmation dialog whose title, body and button labels come from constructor
 * properties read once in initView. Each button runs its optional callback and then dismisses.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

class CommonDialog(
    context: Context,
    var title: String? = null,
    var content: String? = null,
    var leftText: String? = null,
    var rightText: String? = null,
    var onLeftClickListener: (() -> Unit)? = null,
    var onRightClickListener: (() -> Unit)? = null
) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.cn
    }

    override fun initView(bundle: Bundle?) {
        // Title and content are assigned as given, so null leaves them empty, while the button
        // labels below replace the layout's text only when non-empty.
        findViewById<TextView>(R.id.abn)!!.text = title
        findViewById<TextView>(R.id.a8q)!!.text = content
        if (!TextUtils.isEmpty(leftText)) {
            findViewById<TextView>(R.id.a8g)!!.text = leftText
        }

        if (!TextUtils.isEmpty(rightText)) {
            findViewById<TextView>(R.id.a_z)!!.text = rightText
        }
        // Index 0 is bound to the right button and 1 to the left; the callbacks are read at click
        // time, so reassigning them after creation still takes effect.
        findViewById<TextView>(R.id.a_z)!!.setOnClickListener(ClickListener(0))
        findViewById<TextView>(R.id.a8g)!!.setOnClickListener(ClickListener(1))
    }

    inner class ClickListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    onRightClickListener?.invoke()
                    dismiss()
                }
                1 -> {
                    onLeftClickListener?.invoke()
                    dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }
}
