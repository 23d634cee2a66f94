/*
 * Handles the two buttons of the password tip dialog. Confirm navigates through the activity's nav
 * controller to the privacy password screen, passing the arguments (0, "guide"), and then logs
 * create_pw. Cancel runs the caller's callback and then logs skip.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import androidx.navigation.findNavController
import com.didiglobal.booster.instrument.sharedpreferences.io.getFragmentActivity
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.fragment.PrivacyPasswordFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

class PasswordTipClickListener(val context: Context, val cancelCallback: () -> Unit) :
    NormalTipDialog.NormalClickCallback {
    /**
     * If context.getFragmentActivity() or the nav controller is null, no navigation happens, but create_pw is still
     * logged.
     */
    override fun onConfirm() {
        //点击确定
        context.getFragmentActivity()?.findNavController(R.id.ws)?.navigateSafe(
            R.id.action_privacy_password,
            args = PrivacyPasswordFragment.createArgs(0, "guide")
        )
        EventTracker.getInstance().logEvent("set_password", "act", "create_pw")
    }

    override fun onCancel() {
        //点击取消
        cancelCallback.invoke()
        // The callback runs before the skip event is logged, so an exception thrown by the
        // callback means the event is never logged.
        EventTracker.getInstance().logEvent("set_password", "act", "skip")
    }
}
