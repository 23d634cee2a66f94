package com.galrifen.base.utils

import android.util.Log

fun logScopedInfo(msg: String) = CommonUtils.logScopedInfo(msg)

fun logScopedError(msg: String, e: Throwable? = null) = CommonUtils.logScopedError(msg, e)

fun logDownloadDebug(msg: String) = CommonUtils.logDownloadDebug(msg)

fun logDownloadErrorDefault(msg: String, e: Throwable? = null, level: Int = 0) =
    CommonUtils.logDownloadErrorDefault(msg, e, level)

fun logMessage(msg: String) = CommonUtils.log(msg)

fun logDebug(tag: String, msg: String) = Log.d(tag, msg)

fun logInfo(tag: String, msg: String) = Log.i(tag, msg)

fun logWarning(tag: String, msg: String) = Log.w(tag, msg)
fun logError(tag: String, msg: String) = Log.e(tag, msg)
