/*
 * Forwards any uncaught throwable to the checker's error callback, using "unknown" for a null
 * message, then prints the stack trace.
 */
package com.galrifen.player.helper.check

class CheckExceptionHandler(private val checker: NetworkChecker) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread?, e: Throwable) {
        checker.callback.onError(e.message ?: "unknown", e)
        e.printStackTrace()
        println("exception")
    }

}
