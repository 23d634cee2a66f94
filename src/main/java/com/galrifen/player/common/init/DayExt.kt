package com.galrifen.player.common.init

import com.galrifen.ad.remote.config.utils.DateUtils2

/** Whether this time (epoch millis) falls on today's date. */
fun Long.isSameDayOfMillis(): Boolean = DateUtils2.isSameDay(this)
