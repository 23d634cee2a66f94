package com.galrifen.base.utils

// The list forms of CommonUtils' safe iteration, as the web view dispatchers call them.
fun <T> List<T>.safeForEach(action: (T) -> Unit) = CommonUtils.safeForEach(this, action)

fun <T> List<T>.safeAnyMatch(predicate: (T) -> Boolean) = CommonUtils.safeAnyMatch(this, predicate)

fun <T, R> List<T>.safeFirstResult(getter: (T) -> R?) = CommonUtils.safeFirstResult(this, getter)
