/*
 * Shows a success notice that closes from its button, from an outside tap or on any stop, and runs
 * the callback passed to show every time it is dismissed.
 */
package com.galrifen.player.ui.dialog

import android.os.Bundle
import android.content.DialogInterface
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment

class RedeemVipSuccessDialog : BaseDialogFragment() {

    private var dismissCallback: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.dj

    override fun initView(savedInstanceState: Bundle?) {
        com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(view!!.findViewById<TextView>(R.id.dq), 0, {
            dismissAllowingStateLoss()
        }, 1)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, not just the button, and only if show stored a callback.
        dismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, so these window settings are reapplied each time the dialog starts.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setWindowAnimations(R.style.t2)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onStop() {
        super.onStop()
        dismissAllowingStateLoss()
    }

    fun show(
        manager: FragmentManager,
        callback: () -> Unit
    ) {
        // Returns before storing the callback when the manager cannot commit.
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }
        this.dismissCallback = callback
        show(manager, "RedeemVipSuccessDialog")
    }
}
