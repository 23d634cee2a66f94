/*
 * Holds an optional Bugly logger and an optional Firebase logger, each created by reflection from
 * a class name when the object is first used. A class that can't be loaded or cast leaves its
 * field null, and every call through that field is then skipped. init must run before the loggers
 * do anything. log sends text to both loggers. println maps Android log priorities onto Bugly
 * levels and sends Firebase one formatted line.
 */
package com.galrifen.player.utils.crash

import android.util.Log

object CrashUtils {
    /**
     * Public vars, so either logger can be replaced or cleared before init is called.
     */
    var buglyLogger: LogService? = null
    var firebaseLogger: CrashAnalytics? = null

    @JvmStatic
    fun init() {
        // Firebase is set up before Bugly. An exception thrown by either init propagates and skips
        // what follows.
        firebaseLogger?.init()
        buglyLogger?.init()
        com.didiglobal.booster.instrument.c.logInfo("CrashUtils", "init CrashUtils")
    }


    /**
     * This block runs after the null property initializers above because it is declared after
     * them, so the reflected instances are kept. Any failure, such as ClassNotFoundException or
     * ClassCastException, is swallowed and leaves that logger null.
     */
    init {
        try {
            buglyLogger =
                Class.forName("com.galrifen.player.utils.crash.BuglyWrapper")
                    .getConstructor().newInstance() as LogService
        } catch (e: Exception) {
        }
        try {
            firebaseLogger =
                Class.forName("com.galrifen.player.utils.crash.FirebaseWrapper")
                    .getConstructor().newInstance() as CrashAnalytics
        } catch (e: Exception) {
        }
    }


    @JvmStatic
    fun log(msg: String?) {
        // A null message is dropped for both loggers.
        if (msg != null) {
            firebaseLogger?.log(msg)
            buglyLogger?.log(msg)
        }
    }


    fun println(priority: Int, tag: String, msg: String) {
        // Drops VERBOSE, DEBUG and empty messages before either logger sees them. Example:
        // println(Log.WARN, "Net", "timeout") calls logw("Net", "timeout") and sends "W/Net:
        // timeout" to Firebase.
        if (priority == Log.VERBOSE || priority == Log.DEBUG || msg.isEmpty()) return
        val builder = StringBuilder()
        when (priority) {
            Log.VERBOSE -> {
                builder.append("V/")
                buglyLogger?.logv(tag, msg)
            }

            Log.DEBUG -> {
                builder.append("D/")
                buglyLogger?.logd(tag, msg)
            }

            Log.INFO -> {
                builder.append("I/")
                buglyLogger?.logi(tag, msg)
            }

            Log.WARN -> {
                builder.append("W/")
                buglyLogger?.logw(tag, msg)
            }

            Log.ERROR -> {
                builder.append("E/")
                buglyLogger?.loge(tag, msg)
            }

            Log.ASSERT -> {
                builder.append("A/")
                buglyLogger?.loge(tag, msg)
            }

            else -> {

            }
        }
        // For a priority outside the listed cases, the builder is still empty, so Bugly gets
        // nothing and Firebase gets "tag: msg" with no prefix.
        firebaseLogger?.log(builder.append(tag).append(": ").append(msg).toString())
    }

}
