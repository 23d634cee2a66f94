/*
 * Shows a confirmation dialog with the credit count formatted into its text. Three clickable views
 * each close the dialog, and only the third then runs the redeem callback. Callers use
 * show(fragmentManager, callback), which stores the callback before showing under TAG. The
 * callback is a plain field and is not saved with state, so a recreated instance runs nothing on
 * redeem.
 */
package com.galrifen.player.turntable.dialog

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment

class RedeemConfirmDialog(private val credits: Int? = 0) : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dh
    }

    override fun initView(savedInstanceState: Bundle?) {
        // credits is passed as the format argument for the string resource.
        requireView().findViewById<TextView>(R.id.aca).text = getString(R.string.vl, credits)
        b.setOnSafeClickListener(requireView().findViewById<AppCompatImageView>(R.id.dp), 0, {
            dismiss()
        }, 1)

        b.setOnSafeClickListener(requireView().findViewById<TextView>(R.id.do_rr0), 0, {
            dismiss()
        }, 1)

        b.setOnSafeClickListener(requireView().findViewById<TextView>(R.id.e0), 0, {
            dismiss()
            // dismiss() is called before the callback, so the redeem action runs while the dialog
            // is already closing.
            redeemCallback?.invoke()
        }, 1)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.t4)
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        // DialogFragment.show commits a fragment transaction, which throws once state is saved, so
        // the call is dropped silently instead.
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }
        super.show(manager, tag)
    }

    /**
     * The callback stays null unless set directly or by the two-argument show.
     */
    var redeemCallback: (() -> Unit)? = null
    fun show(fragmentManager: FragmentManager, redeemCallback: () -> Unit) {
        this.redeemCallback = redeemCallback
        show(fragmentManager, TAG)
    }
}
