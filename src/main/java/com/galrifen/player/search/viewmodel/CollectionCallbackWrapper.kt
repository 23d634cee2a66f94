/*
 * Adapts a Boolean callback into a Boolean-returning function that forwards the flag and always
 * returns false.
 */
package com.galrifen.player.search.viewmodel

class CollectionCallbackWrapper(private val callback: (Boolean) -> Unit) : (Boolean) -> Boolean {
    override fun invoke(isEnable: Boolean): Boolean {
        callback(isEnable)
        return false
    }

}
