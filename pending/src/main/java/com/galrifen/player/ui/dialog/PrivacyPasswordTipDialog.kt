package com.galrifen.player.ui.dialog

import android.content.Context
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.utils.EventTracker

class PrivacyPasswordTipDialog(context: Context, cancelCallback: () -> Unit) :
    NormalTipDialog(context) {

    init {
        setTitle(context.getString(R.string.a8v))
        setMsg(context.getString(R.string.ae3))
        setNegativeText(context.getString(R.string.acy))
        setPositiveText(context.getString(R.string.km))
        setWeakenNegative(true)
        setNormalClickListener(PasswordTipClickListener(context, cancelCallback))
    }

    /**
     * Logged after super.show(), so one event is sent per display.
     */
    override fun show() {
        super.show()
        // This only reads the stored count. A count of 0 or above 3 falls back to "first_popup".
        EventTracker.getInstance().logEvent("set_password", "act",
            when (AudioPreferences.getInt2("privacy_pwd_tip_count", 0)) {
                1 -> "first_popup"
                2 -> "second_popup"
                3 -> "third_popup"
                else -> "first_popup"
            })
    }
}
