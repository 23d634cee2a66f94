package com.galrifen.base.utils

@JvmName("formatDurationOf")
fun formatDuration(millis: Long) = CommonUtils.formatDuration(millis)

fun Long.formatDuration() = CommonUtils.formatDuration(this)

fun Long.formatDate(pattern: String) = CommonUtils.formatDate(this, pattern)

fun formatDateTime(time: Long) = CommonUtils.formatDateTime(time)
