/*
 * Shows a progress dialog sized to its content with a caller-supplied message, and tracks at most
 * one of them in a static field. show() closes any earlier dialog, builds a new one, attaches the
 * optional dismiss and cancel callbacks, then shows it; dismiss() closes the current one and
 * clears the field.
 */
package com.galrifen.pl.base.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.veltetor.videoplaymd.R

class LoadingDialog(context: Context,private val loadingMessage:String): BaseDialog(context) {
    /**
     * Returning false makes DialogManager.addDialog skip this dialog, so DialogManager.dismissAll
     * never closes a loading dialog; only dismiss() below does.
     */
    override val needAddToDialogManager: Boolean
        get() = false
    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
    override fun getLayoutId(): Int {
        return R.layout.pb
    }

    override fun getBackgroundColor(): Int {
        return context.resources.getColor(R.color.secondPageBackgroundColor)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only outside touches are blocked from cancelling here.
        setCanceledOnTouchOutside(false)
        // The !! throws if the inflated layout lacks this view.
        findViewById<TextView>(R.id.a_e)!!.text = loadingMessage
    }

    companion object {

        /**
         * Public and mutable; show() and dismiss() keep it pointing at the newest dialog or at
         * null.
         */
        @JvmField
        var sDialog: LoadingDialog? = null

        fun show(context: Context, loadingMessage: String, onDismiss: (() -> Unit)? = null, onCancel: (() -> Unit)? = null) {

            // Holds only the newest dialog. An earlier one still showing is closed first,
            // so dismiss() reaches the only one left.
            sDialog?.dismiss()
            sDialog = LoadingDialog(context, loadingMessage)
            val loadingDialog = sDialog ?: return

            // Both callbacks may be null and are handed to the listeners as they are.
            loadingDialog.setOnDismissListener(DismissListener(onDismiss))

            loadingDialog.setOnCancelListener(CancelListener(onCancel))

            loadingDialog.show()
        }

        /**
         * Closing the dialog runs the dismiss listener set in show(); with no dialog tracked this
         * does nothing.
         */
        fun dismiss() {
            sDialog?.dismiss()
            sDialog = null
        }
    }
}
