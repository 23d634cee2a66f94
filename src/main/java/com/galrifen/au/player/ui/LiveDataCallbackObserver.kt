/*
 * Wraps a lambda as a LiveData Observer that passes every value on.
 */
package com.galrifen.au.player.ui

import androidx.lifecycle.Observer

class LiveDataCallbackObserver(val callback: (Any?) -> Unit): Observer<Any?> {
    override fun onChanged(it: Any?) {
        callback(it)
    }

}
