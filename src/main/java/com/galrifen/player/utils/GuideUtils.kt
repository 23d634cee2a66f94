/*
 * Tracks which onboarding guides the user has clicked, in boolean preferences, and runs every
 * registered listener after each click. Both guide checks return false unless the later-version
 * flag is set. The transfer guide takes priority, so the privacy guide shows only once the
 * transfer guide is done.
 */
package com.galrifen.player.utils

import com.galrifen.pl.base.utils.AudioPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GuideUtils {
    /**
     * Listeners run synchronously on the clicking thread, in the order they were added.
     */
    val listeners = ArrayList<() -> Unit>()

    fun onPrivacyFolderClicked() {
        AudioPreferences.putBoolean("has_click_privacy_folder", true)
        listeners.forEach {
            it.invoke()
        }
    }

    fun onTransferClicked() {
        AudioPreferences.putBoolean("has_click_transfer", true)
        listeners.forEach {
            it.invoke()
        }
    }

    fun isLaterVersion(): Boolean {
        return AudioPreferences.getBoolean("sp_2_5_6_later", false)
    }

    suspend fun shouldShowPrivacyGuide(): Boolean = withContext(Dispatchers.IO) {
        if (!isLaterVersion()) {
            return@withContext false
        }
        val clickPrivacyFolder =
            AudioPreferences.getBoolean("has_click_privacy_folder", false)
        if (clickPrivacyFolder) return@withContext false
        // Transfer guide wins: with the flag set and nothing clicked, transfer gives true and
        // privacy gives false.
        if (shouldShowTransferGuide()) return@withContext false
        return@withContext true
    }

    suspend fun shouldShowTransferGuide(): Boolean = withContext(Dispatchers.IO) {

        if (!isLaterVersion()) {
            return@withContext false
        }

        val clickTransfer = AudioPreferences.getBoolean("has_click_transfer", false)
        return@withContext !clickTransfer

    }
}
