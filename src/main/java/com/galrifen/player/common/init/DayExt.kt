package com.galrifen.player.common.init

import com.galrifen.ad.remote.config.utils.DayUtils

/** Whole days (24 h spans) from this time (epoch millis) to now. */
fun Long.daysBetween(): Int = ((System.currentTimeMillis() - this) / (24 * 60 * 60 * 1000L)).toInt()

/** Whether this time (epoch millis) falls on today's date. */
fun Long.isSameDayOfMillis(): Boolean = DayUtils.isSameDay(this)
