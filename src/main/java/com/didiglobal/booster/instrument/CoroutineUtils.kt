package com.didiglobal.booster.instrument

import com.galrifen.recg.publish.ConfigFunction

// The members of [c] that Kotlin files import as top-level functions.
fun logInfo(tag: String?, msg: String?) = c.logInfo(tag, msg)
fun logDebug(tag: String?, msg: String?) = c.logDebug(tag, msg)
fun logError(tag: String?, msg: String?, t: Throwable?) = c.logError(tag, msg, t)
fun <T> r0(cls: Class<T>): T = c.r0(cls)
fun ConfigFunction.readConfigString(key: String, def: String = ""): String = getString(key, def)
fun ConfigFunction.readConfigBoolean(key: String, def: Boolean = false): Boolean = getBoolean(key, def)

object CoroutineUtils {
    @JvmStatic fun logInfo(tag: String?, msg: String?) = c.logInfo(tag, msg)
    @JvmStatic fun logDebug(tag: String?, msg: String?) = c.logDebug(tag, msg)
}
