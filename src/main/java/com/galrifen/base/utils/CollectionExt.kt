package com.galrifen.base.utils

fun <T> List<T>.splitListCopy(size: Int) = CommonUtils.splitListCopy(this, size)

fun <K> Map<String, K>.getIgnoreCase(name: String) = CommonUtils.getHeaderIgnoreCase(this, name)
