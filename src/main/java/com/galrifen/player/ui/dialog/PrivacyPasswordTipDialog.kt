/*
 * Password-setup tip dialog whose buttons are handled by PasswordTipClickListener, which receives
 * cancelCallback. Each time the dialog is shown, it logs a popup event chosen from the stored
 * privacy_pwd_tip_count.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.utils.EventTracker

class PrivacyPasswordTipDialog(context: Context, cancelCallback: () -> Unit) :
    NormalTipDialog(context) {

    init {
        title = (context.getString(R.string.a8v))
        msg = (context.getString(R.string.ae3))
        negativeText = (context.getString(R.string.acy))
        positiveText = (context.getString(R.string.km))
        weakenNegative = (true)
        normalClickListener = (PasswordTipClickListener(context, cancelCallback))
    }

    override fun show() {
        super.show()
        EventTracker.getInstance().logEvent("set_password", "act",
            when (AudioPreferences.getInt2("privacy_pwd_tip_count", 0)) {
                1 -> "first_popup"
                2 -> "second_popup"
                3 -> "third_popup"
                else -> "first_popup"
            })
    }
}
