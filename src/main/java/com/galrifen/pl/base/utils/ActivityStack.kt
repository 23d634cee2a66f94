/*
 * Holds a process-wide ordered list of activities behind one lazily built singleton, treating the
 * last element as the top. Callers can look activities up by class or by position from the end,
 * finish all of them, or send the top one's task to the back.
 */
package com.galrifen.pl.base.utils

import android.app.Activity
import java.util.LinkedList

class ActivityStack private constructor() {

    companion object {

        /**
         * The JVM name keeps this property's getter from clashing with the explicit getInstance()
         * below.
         */
        @get:JvmName("instanceOf")
        val instance: ActivityStack by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityStack()
        }

        @JvmStatic
        fun getInstance() = instance
    }

    private var activities: LinkedList<Activity>? = LinkedList()

    var currentActivity: Activity? = null

    // Recreates the backing list if it has been cleared to null
    val activityList: LinkedList<Activity>
        get() {
            if (activities == null) {
                activities = LinkedList()
            }
            return activities!!
        }

    fun <T : Activity> findActivity(activityClass: Class<T>): T? {
        val list = activities ?: return null
        var activity: T? = null
        for (item in list) {
            // The class must match exactly, so a subclass of activityClass does not count, and the
            // first match in list order wins.
            if (item.javaClass == activityClass) {
                activity = item as T
                break
            }
        }

        return activity
    }

    fun getPreviousActivity(): Activity? {
        val list = activities ?: return null
        var activity: Activity? = null
        if (list.size > 1) {
            // For [A, B, C] this gives B; with fewer than two entries the result is null.
            activity = list[list.size - 2]
        }
        return activity
    }

    fun getTopActivity(): Activity? {
        val list = activities ?: return null
        var activity: Activity? = null
        if (list.size > 0) {
            activity = list[list.size - 1]
        }
        return activity
    }

    fun finishAll() {
        synchronized(ActivityStack::class.java) {
            with(activityList.iterator()) {
                forEach {
                    // Removing through the iterator before finishing leaves the list empty once
                    // the loop ends.
                    remove()
                    it.finish()
                }
            }
        }
    }

    fun moveToBackground() {
        // pollLast works on a copy, so the stack keeps its top entry. An empty list does nothing,
        // and any exception from moveTaskToBack is ignored.
        LinkedList<Activity>(instance.activityList).pollLast()?.let {
            try {
                it.moveTaskToBack(true)
            } catch (e: Exception) {
            }
        }
    }
}
