/*
 * Passes each observed LiveData value to a Long callback; a value that is not a Long fails the
 * cast.
 */
package com.galrifen.audio.player.client

import androidx.lifecycle.Observer

class LiveDataObserver<T>(private val callback: (Long) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        callback(t as Long)
    }

}
