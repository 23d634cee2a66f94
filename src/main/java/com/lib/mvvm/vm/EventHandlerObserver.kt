package com.lib.mvvm.vm

import androidx.lifecycle.Observer

/**
 * Observer that forwards each value to an event handler lambda.
 */
internal class EventHandlerObserver<T> (private val kind: Int, private val handler: Any) :
    Observer<T> {

    override fun onChanged(value: T) {
        when (kind) {
            // Both kinds run the handler the same way; any other kind throws.
            0, 1 -> (handler as (T) -> Unit)(value)
            else -> throw NullPointerException()
        }
    }
}
