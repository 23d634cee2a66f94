/*
 * Logs uncaught coroutine exceptions through c.logError under a changeable tag. It is registered
 * under CoroutineExceptionHandler.Key, so launch uses it when it is in the context.
 */
package com.galrifen.player.utils.ext

import com.didiglobal.booster.instrument.c
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
    var tag = "CustomCoroutineExceptionHandler"
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        c.logError(tag, exception.message, exception)
    }
}
