/*
 * Compares two epoch-millisecond times by year, month and day of month in the default calendar and
 * time zone, with the second time defaulting to now. For example, 23:59 and 00:01 on the following
 * day are not the same day.
 */
package com.galrifen.ad.remote.config.utils

import java.util.Calendar

object DayUtils {

    fun isSameDay(time1: Long, time2: Long = System.currentTimeMillis()): Boolean {
        val calendar1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val y1 = calendar1.get(Calendar.YEAR)
        val m1 = calendar1.get(Calendar.MONTH)
        val d1 = calendar1.get(Calendar.DAY_OF_MONTH)

        val calendar2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return y1 == calendar2.get(Calendar.YEAR)
                && m1 == calendar2.get(Calendar.MONTH)
                && d1 == calendar2.get(Calendar.DAY_OF_MONTH)
    }
}
