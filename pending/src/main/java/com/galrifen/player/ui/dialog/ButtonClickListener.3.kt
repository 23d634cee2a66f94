package com.galrifen.player.ui.dialog

import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.fragment.PrivacySecurityFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

/**
 * index picks the action: 0 set question, 1 show tip, 2 confirm. dialog must be a PrivacyTipDialog
 * or every click throws ClassCastException.
 */
internal class ButtonClickListener(private val index: Int, dialog: Any) : View.OnClickListener {
    private val dialog: Any

    init {
        this.dialog = dialog
    }

    override fun onClick(v: View) {
        when (index) {
            0 -> {
                EventTracker.getInstance()
                    .logEvent("set_password", "act", "set_question")
                ((dialog as PrivacyTipDialog).dismiss())
                // The 0 passed to createArguments opens the question set-up.
                navigateSafe(
                    (dialog as PrivacyTipDialog).findNavController(),
                    R.id.action_privacy_security,
                    PrivacySecurityFragment.createArguments(0)
                )
            }
            1 -> {
                NormalTipDialog(
                    (dialog as PrivacyTipDialog).requireContext(),
                    "",
                    (dialog as PrivacyTipDialog).getString(R.string.ae0),
                    EmptyTipDialogListener(),
                    (dialog as PrivacyTipDialog).getString(R.string.ko),
                    cancelable = true
                ).show()
                ((dialog as PrivacyTipDialog).dismiss())
            }
            2 -> {
                // The event name follows the dialog's mode.
                EventTracker.getInstance()
                    .logEvent(if ((dialog as PrivacyTipDialog).isSecurityQuestion()) "set_security_question" else "set_password",
                        "act",
                        "sure")
                ((dialog as PrivacyTipDialog).dismiss())
            }
            else -> throw NullPointerException()
        }
    }
}
