/*
 * Suspending task that refreshes the "new" markers: the transfer icon's visibility, the showNew
 * flags of mPrivacy and mMediaManager, and then the header list.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.player.utils.GuideUtils
import com.galrifen.player.utils.MediaManagerGuideCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MeHeadViewCoroutine(private val ownerRef: MeFragmentHolder) {
    suspend fun run() {
        ownerRef
            .ivTransferNew
            .visibility = if (GuideUtils.shouldShowTransferGuide()) View.VISIBLE else View.GONE

        ownerRef.owner.mPrivacy.showNew = GuideUtils.shouldShowPrivacyGuide()
        // This check runs on the IO dispatcher, and execution returns to the caller's context
        // before the adapter call below.
        ownerRef.owner.mMediaManager.showNew = withContext(Dispatchers.IO, MediaManagerGuideCheck())
        // This redraws every header row so the new showNew flags appear, and is skipped when
        // rvHead or its adapter is null.
        ownerRef.owner.rvHead?.adapter?.notifyDataSetChanged()
    }

}
