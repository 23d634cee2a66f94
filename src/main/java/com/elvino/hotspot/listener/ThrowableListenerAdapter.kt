/*
 * Gives every ErrorListener callback an empty body so subclasses override only the errors they
 * handle.
 */
package com.elvino.hotspot.listener

abstract class ThrowableListenerAdapter : ErrorListener {

    override fun onDisableError(error: Throwable) {

    }

    override fun onConfigError(error: Throwable) {

    }

    override fun onTimeoutError(error: Throwable) {

    }

    override fun onUnknownError(error: Throwable) {

    }

}
