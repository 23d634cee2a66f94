package com.galrifen.pl.base.sleep

/** A sleep timer's start (ms since epoch) and length (ms; -1 = at the end of the current track). */
data class SleepTimerState(var startTime: Long, var duration: Long)
