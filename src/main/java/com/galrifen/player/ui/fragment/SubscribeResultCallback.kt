/*
 * Handles the purchase query result: on true it shows the owner's subscribe success dialog, and on
 * false it shows the w8 string as a toast through CommonUtils.
 */
package com.galrifen.player.ui.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils

class SubscribeResultCallback(private val ownerRef: SubscribePopupClickAction) :
    (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // On false, requireActivity throws if the fragment has detached before the query returned.
        if (success) {
            ownerRef.ownerRef.owner.showSubSuccessDialog()
        } else
            CommonUtils.showToastText(
                ownerRef.ownerRef.owner.requireActivity(),
                ownerRef.ownerRef.owner.getString(R.string.w8)
            )

    }

}
