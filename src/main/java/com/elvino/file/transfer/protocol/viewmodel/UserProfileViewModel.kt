/*
 * Synchronized facade over ProfileManager for adding, removing and looking up profiles and for
 * updating a profile's online, unread and activity state. Each state change ends with
 * ProfileManager.dispatchChanged() or a manager call.
 */
package com.elvino.file.transfer.protocol.viewmodel

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.statistic.StatisticReporter

class UserProfileViewModel : ViewModel() {
    var fromSid = ""
    var fromDid = ""
    var username = ""
    var avatarType = 0
    var isSender = false

    @Synchronized
    fun addUserProfile(userProfile: UserProfile) {
        StatisticReporter.reportAddUserProfile(userProfile)
        ProfileManager.addUserProfile(userProfile)
    }

    /**
     * Closes the profile's connections but keeps it in ProfileManager, unlike remove.
     */
    @Synchronized
    fun setOffline(userProfile: UserProfile) {
        userProfile.online = false
        userProfile.offlineTime = SystemClock.elapsedRealtime()
        userProfile.close()
        ProfileManager.dispatchChanged()
    }

    @Synchronized
    fun incUnread(userProfile: UserProfile) {
        // A new unread item also counts as activity, so activeTime moves with it.
        userProfile.unreadCount++
        userProfile.activeTime = SystemClock.elapsedRealtime()
        ProfileManager.dispatchChanged()
    }

    @Synchronized
    fun cleanUnread(userProfile: UserProfile) {
        userProfile.unreadCount = 0
        ProfileManager.dispatchChanged()
    }

    @Synchronized
    fun remove(userProfile: UserProfile) {
        userProfile.close()
        ProfileManager.removeUserProfile(userProfile)
    }

    @Synchronized
    fun reset() {
        ProfileManager.releaseAll()
    }

    @Synchronized
    fun getBySid(sid: String?): UserProfile? {
        return ProfileManager.findByKey(sid)
    }

    @Synchronized
    fun getByAddress(socketAddressByteArray: ByteArray): UserProfile? {
        return ProfileManager.findBySocketAddress(socketAddressByteArray)
    }

    @Synchronized
    fun setConnectUserProfile(userProfile: UserProfile) {
        ProfileManager.currentProfile = userProfile
    }

    @Synchronized
    fun getUserProfiles(): List<UserProfile> {
        // Returns a copy, so later changes in ProfileManager do not show up in the caller's list.
        return ProfileManager.userProfileList.toList()
    }
}
