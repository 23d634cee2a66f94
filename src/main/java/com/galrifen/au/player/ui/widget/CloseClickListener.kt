/*
 * Stateless shared handler for the bar's close button: it clears the player service's playlist
 * when a service is present and records bar_close even if that remote call throws.
 */
package com.galrifen.au.player.ui.widget

import android.os.RemoteException
import android.view.View
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.manager.AudioClientManager

object CloseClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            AudioClientManager.getInstance().playerService?.clearPlaylist()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getInstance().recordEvent("music_bar_action", "act", "bar_close")
    }
}
