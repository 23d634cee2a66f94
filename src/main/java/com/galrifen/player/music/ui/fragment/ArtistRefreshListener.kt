/*
 * Pull-to-refresh handler for the artist list; it only calls AudioDataManager.startHistoryLoad and
 * keeps no state.
 */
package com.galrifen.player.music.ui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galrifen.md.datamanager.impl.AudioDataManager

object ArtistRefreshListener : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        AudioDataManager.startHistoryLoad()
    }
}
