/*
 * Shows the media-manager guide only on later versions, before it is clicked, with no transfer or
 * privacy guide pending, and with a storage volume over 90% used.
 */
package com.galrifen.player.utils

import com.galrifen.pl.base.utils.AudioPreferences

object MediaManagerGuideCheck {
    suspend fun check(): Boolean {
        if (!GuideUtils.isLaterVersion()) {
            return false
        }
        val clickMediaManagerTime =
            AudioPreferences.getBoolean("click_media_manager", false)
        val totalSpace = StorageUtils.getExternalStorage().usedSpace / StorageUtils.getExternalStorage().totalSpace
        val isExternalStorageFull = totalSpace * 100 > 90
        val isStorageFull = isExternalStorageFull ||
            StorageUtils.getStorageList().any { it.usedSpace / it.totalSpace * 100 > 90 }
        // Storage is read before these exits, even when they return false.
        if (clickMediaManagerTime) return false
        if(GuideUtils.shouldShowTransferGuide()) return false
        if(GuideUtils.shouldShowPrivacyGuide()) return false
        return isStorageFull
    }
}
