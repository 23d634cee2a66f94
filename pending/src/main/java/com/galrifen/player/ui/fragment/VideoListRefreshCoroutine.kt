/*
 * Finishes a pull-to-refresh by waiting for the presenter's data job, then stopping the refresh
 * indicator and resetting loadingNotifyCount to 0.
 */
package com.galrifen.player.ui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veltetor.videoplaymd.R
import com.galrifen.player.mvp.presenter.VideoListPresenter

internal class VideoListRefreshCoroutine(
    val owner: VideoListFragment.Holder
) {
    /**
     * If the presenter or its dataJob is null, nothing is awaited and the reset happens at once.
     */
    suspend fun refresh() {
        (owner.fragment.mPresenter as VideoListPresenter?)?.dataJob?.join()
        owner.fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.a00).setRefreshing(false)
        owner.fragment.loadingNotifyCount = 0
    }
}
