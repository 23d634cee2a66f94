package com.veltetor.videoplaymd.common

import com.didiglobal.booster.instrument.c
import com.iqiyi.android.qigsaw.core.common.SplitLog

/**
 * Sends split-loader messages to the app log.
 */
class SplitLogger : SplitLog.Logger {
    override fun i(tag: String, msg: String) = c.logInfo(tag, msg)

    override fun e(tag: String, msg: String, t: Throwable?) = c.logError(tag, msg, t)
}
