/*
 * Dialog fragment with an optional image, an optional message and two buttons, configured through
 * chainable setters that each return the same instance. content and resId are applied only in
 * initView, so they must be set before the fragment's view is created, while the click and dismiss
 * callbacks are read when they fire. Each button runs its callback and then dismisses, which in
 * turn triggers the dismiss listener.
 */
package com.galrifen.player.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment

class CommonImageDialog : BaseDialogFragment() {

    var negativeClickCallback: (() -> Unit)? = null

    var positiveClickCallback: (() -> Unit)? = null

    private var content: String? = null

    private var resId: Int? = null

    private var dismissListener: (()  -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.d1
    }

    override fun initView(bundle: Bundle?) {
        view!!.findViewById<TextView>(R.id.aad).setOnClickListener(ClickListener(0))
        view!!.findViewById<TextView>(R.id.a_u).setOnClickListener(ClickListener(1))
        // A null resId or content keeps whatever the layout defines.
        resId?.let { view!!.findViewById<ImageView>(R.id.qz).setImageResource(it) }
        content?.let { view!!.findViewById<TextView>(R.id.a8q).text = it }
    }

    inner class ClickListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Index 0 belongs to the aad view and fires the positive callback; 1 belongs to a_u
            // and fires the negative one.
            when (index) {
                0 -> {
                    positiveClickCallback?.invoke()
                    dismiss()
                }
                1 -> {
                    negativeClickCallback?.invoke()
                    dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    fun positiveClick(positiveClickCallback: () -> Unit) : CommonImageDialog {
        this.positiveClickCallback = positiveClickCallback
        return this
    }

    fun negativeClick(negativeClickCallback: () -> Unit) : CommonImageDialog {
        this.negativeClickCallback = negativeClickCallback
        return this
    }

    fun setContent(content: String): CommonImageDialog {
        this.content = content
        return this
    }

    fun setImageResourse(id: Int): CommonImageDialog {
        this.resId = id
        return this
    }

    fun setOnDismissListener(dismissListener: () -> Unit): CommonImageDialog {
        this.dismissListener = dismissListener
        return this
    }

    override fun show(manager: FragmentManager, tag: String?){
        // Showing after the host has saved its state would make the fragment commit throw, so the
        // call is silently dropped and no dismiss callback will follow.
        if (!manager.isDestroyed && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }
}
