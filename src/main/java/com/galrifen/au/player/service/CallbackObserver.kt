/*
 * Wraps a lambda as a LiveData Observer that passes each value on.
 */
package com.galrifen.au.player.service

import androidx.lifecycle.Observer

class CallbackObserver(val callback: (Any?) -> Unit): Observer<Any?> {
    override fun onChanged(it: Any?) {
        callback(it)
    }

}
