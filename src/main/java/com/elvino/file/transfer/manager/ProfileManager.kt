/*
 * Keeps the shared list of user profiles in a fixed display order and tells registered listeners
 * about it on the main thread. Adding, removing and releasing change the list under the object's
 * lock and then dispatch. Dispatching re-sorts the list, then either calls listeners at once on
 * the main thread or posts a singleton task to the main Handler. Listeners receive the live list
 * itself. Adding and removing lead to onItemsAdded, and only releaseAll leads to onItemsRemoved.
 */
package com.elvino.file.transfer.manager

import android.os.Handler
import android.os.Looper
import com.elvino.file.transfer.listener.ViewModelListListener
import com.elvino.file.transfer.protocol.statistic.StatisticReporter
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import java.util.concurrent.CopyOnWriteArrayList

object ProfileManager {

    private object NotifyUpdatedTask : Runnable {
        override fun run() {
            notifyListenersUpdated()
        }
    }

    private object NotifyChangedTask : Runnable {
        override fun run() {
            notifyListenersChanged()
        }
    }

    var currentProfile: UserProfile? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    val userProfileList = CopyOnWriteArrayList<UserProfile>()

    /**
     * Copy-on-write, so a listener may add or remove itself during a notification loop without
     * breaking the iteration.
     */
    val userProfileUpdateListeners = CopyOnWriteArrayList<ViewModelListListener>()

    fun addUserProfile(userProfile: UserProfile) {
        // The duplicate check and the add share one lock, so two threads adding an equal profile
        // add it only once, and the statistic is reported only for a profile that is actually
        // added.
        synchronized(this) {
            if (userProfileList.contains(userProfile)) {
                return
            }
            StatisticReporter.reportAddUserProfile(userProfile)
            userProfileList.add(userProfile)
        }
        // Runs outside the lock, and a duplicate returns early above without dispatching.
        dispatchUpdated()
    }

    fun findBySocketAddress(socketAddressByteArray: ByteArray): UserProfile? {
        // Both sides go through the same contentToString call before ==, so plain ByteArray reference
        // equality is never used. The first match in the current sorted order wins.
        return userProfileList.firstOrNull {
            it.address.contentToString() ==
                    socketAddressByteArray.contentToString()
        }
    }

    /**
     * Returns the first profile in the current sorted order whose sid equals key, so a null key
     * matches a profile whose sid is null.
     */
    fun findByKey(key: String?) = userProfileList.filter { it.sid == key }.firstOrNull()

    // Sorts the list, then notifies listeners on the main thread
    fun dispatchUpdated() {
        sortProfiles()
        // On the main thread, listeners run before this returns; from any other thread, they run
        // later, when the posted task reaches the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListenersUpdated()
        } else {
            mainHandler.post(NotifyUpdatedTask)
        }
    }

    // Sorts the list, then notifies listeners on the main thread
    fun dispatchChanged() {
        sortProfiles()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListenersChanged()
        } else {
            mainHandler.post(NotifyChangedTask)
        }
    }

    private fun notifyListenersChanged() {
        userProfileUpdateListeners.forEach {
            // A change dispatch reports through onItemsRemoved and passes the whole current list.
            it.onItemsRemoved(userProfileList)
        }
    }

    private fun notifyListenersUpdated() {
        userProfileUpdateListeners.forEach {
            it.onItemsAdded(userProfileList)
        }
    }

    /**
     * Uses the same monitor as the synchronized(this) blocks, so a sort never interleaves with the
     * add, remove or clear done in those blocks.
     */
    @Synchronized
    private fun sortProfiles() {
        if (userProfileList.isEmpty()) {
            return
        }

        // 在线，且有未读消息
        val online1 = userProfileList.filter {
            return@filter it.online && it.unreadCount > 0
        }.sortedWith { u1, u2 ->
            return@sortedWith compareValues(u2.activeTime, u1.activeTime)
        }

        // 在线，无未读消息
        val online2 = userProfileList.filter {
            return@filter it.online && it.unreadCount == 0
        }.sortedWith { u1, u2 ->
            return@sortedWith compareValues(u2.connectTime, u1.connectTime)
        }

        // 离线，且有未读消息
        val offline1 = userProfileList.filter {
            return@filter !it.online && it.unreadCount > 0
        }.sortedWith { u1, u2 ->
            return@sortedWith compareValues(u2.activeTime, u1.activeTime)
        }

        // 离线，无未读消息
        val offline2 = userProfileList.filter {
            return@filter !it.online && it.unreadCount == 0
        }.sortedWith { u1, u2 ->
            return@sortedWith compareValues(u2.offlineTime, u1.offlineTime)
        }

        // Rebuilds the list in bucket order: online with unread, online without, offline with
        // unread, offline without.
        userProfileList.clear()
        userProfileList.addAll(online1)
        userProfileList.addAll(online2)
        userProfileList.addAll(offline1)
        userProfileList.addAll(offline2)
    }

    fun removeUserProfile(userProfile: UserProfile) {
        if (userProfileList.contains(userProfile)) {
            synchronized(this) { userProfileList.remove(userProfile) }
            dispatchUpdated()
        }
    }

    fun releaseAll() {
        // Each profile is closed before the list is emptied.
        userProfileList.forEach {
            it.close()
        }
        Thread.currentThread().stackTrace.forEach {
        }
        synchronized(this) { userProfileList.clear() }
        // With the list now empty, the sort returns at once and listeners get onItemsRemoved with
        // an empty list.
        dispatchChanged()
    }

}
