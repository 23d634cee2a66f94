/*
 * Click handler for the exit dialog's ad: it calls exit(false) on the fragment's MainViewModel,
 * then logs a native_ad click event tagged as coming from the exit dialog.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import android.view.ViewGroup
import com.galrifen.player.ui.viewmodel.MainViewModel
import com.galrifen.player.utils.EventTracker

class ExitDialogAdClick(val fragment: MainFragment, val container: ViewGroup) : (View) -> Unit {
    override fun invoke(it: View) {
        (fragment.vm() as MainViewModel).exit(false)
        EventTracker.getInstance().logEventPairs(
            "native_ad",
            "act","click_exit",
            "from","exit_dialog")
    }
}
