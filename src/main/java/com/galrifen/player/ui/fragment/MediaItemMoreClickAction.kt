/*
 * Click function that passes the VideoInfo and list position captured at bind time to the owner's
 * more(); the clicked view is unused.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.md.database.entity.video.VideoInfo

class MediaItemMoreClickAction(
    private val ownerRef: MediaManagerFragment.MediaItemBinder,

    private val info: VideoInfo,
    private val position: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        ownerRef.owner.more(info, position)
    }

}
