/*
 * Pull-to-refresh handler for the album list; it only calls AudioDataManager.startScan and keeps
 * no state.
 */
package com.galrifen.player.music.ui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galrifen.md.datamanager.impl.AudioDataManager

object AlbumRefreshListener : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        AudioDataManager.startScan()
    }
}
