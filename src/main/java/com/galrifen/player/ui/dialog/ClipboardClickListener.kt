/*
 * Handles both buttons of ClipboardDialog, picking the behaviour by action. Action 0 plays the
 * clipboard path as a network URL, and action 1 queues it for download with the dialog's extra
 * info. Each branch logs tracking events and then closes the dialog.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.player.helper.PlayerHelper
import com.galrifen.player.utils.EventTracker

class ClipboardClickListener(val action: Int, val dialog: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each branch casts dialog to ClipboardDialog, so any other type fails with a cast error.
        // An action other than 0 or 1 throws.
        when(action) {
            0 -> {
                EventTracker.getInstance().logEvent("bt_download_action", "object", "play_clip")
                PlayerHelper.playNetworkUrl(
                    (dialog as ClipboardDialog).context,
                    dialog.path,
                    null,
                    "clipboard"
                )
                dialog.dismiss()
            }
            1 -> {
                EventTracker.getInstance().logEvent("bt_download_action", "object", "download_popup")
                EventTracker.getInstance().logEvent("bt_download_action", "click", "download_clip")
                b.addDownload(
                    (dialog as ClipboardDialog).path, dialog.context,
                    null, null, null, dialog.extraInfo, null, null, null, 238
                )
                dialog.dismiss()
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

}
