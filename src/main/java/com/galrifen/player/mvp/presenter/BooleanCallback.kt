/*
 * Adapts a Boolean callback to an untyped one by casting its argument.
 */
package com.galrifen.player.mvp.presenter

private class BooleanCallback(private val callback: (Boolean) -> Unit) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        callback.invoke(p1 as Boolean)
    }
}
