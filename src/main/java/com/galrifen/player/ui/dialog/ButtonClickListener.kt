/*
 * Sends a button click to the handler for one of three dialogs. The handler is chosen by the
 * dialog object's runtime type, and then by the mode given at construction, which tells which
 * button was pressed. The dialog is held as Any, so each handler casts it back to its own type
 * before use.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.fragment.PrivacySecurityFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

/**
 * The button listener of three dialogs, told apart by the dialog's type.
 */
class ButtonClickListener(private val mode: Int, private val dialog: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any dialog that is neither a plugin download nor a privacy tip dialog is cast to
        // GreyNormalTipDialog, so any other type throws ClassCastException.
        when (dialog) {
            is PluginDownloadDialog -> onPluginDownloadClick(dialog)
            is PrivacyTipDialog -> onPrivacyTipClick()
            else -> onGreyTipClick(dialog as GreyNormalTipDialog)
        }
    }

    private fun onGreyTipClick(dialog: GreyNormalTipDialog) {
        when (mode) {
            0 -> {
                // The listener is optional; with none set, the click only dismisses.
                dialog.normalClickListener?.onConfirm()
                dialog.dismiss()
            }
            1 -> {
                dialog.normalClickListener?.onCancel()
                dialog.dismiss()
            }
            else -> throw NullPointerException()
        }
    }

    private fun onPluginDownloadClick(owner: PluginDownloadDialog) {
        when (mode) {
            0 -> {
                // Unlike the other handlers, this one never dismisses. The callback gets the
                // dialog and decides what happens next, and modes other than 0 and 1 do nothing.
                owner.positiveClickCallback?.invoke(owner)
            }
            1 -> {
                owner.negativeClickCallback?.invoke(owner)
            }
        }
    }

    private fun onPrivacyTipClick() {
        when (mode) {
            0 -> {
                EventTracker.getInstance()
                    .logEvent("set_password", "act", "set_question")
                ((dialog as PrivacyTipDialog).dismiss())
                (dialog as PrivacyTipDialog).findNavController().navigateSafe(
                    R.id.action_privacy_security,
                    PrivacySecurityFragment.createArgs(0)
                )
            }
            1 -> {
                // Builds a new cancelable tip with an empty title and a no-op listener from this
                // dialog's context, before this dialog is dismissed.
                NormalTipDialog(
                    (dialog as PrivacyTipDialog).requireContext(),
                    "",
                    (dialog as PrivacyTipDialog).getString(R.string.ae0),
                    EmptyTipDialogListener(),
                    (dialog as PrivacyTipDialog).getString(R.string.ko)
                ).apply { setCancelable(true) }.show()
                ((dialog as PrivacyTipDialog).dismiss())
            }
            2 -> {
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
