/*
 * Forwards each Boolean it is invoked with to the owner's callback.
 */
package com.galrifen.player.mvp.presenter

class BoolInvokeAdapter(val owner: BoolCallbackHost) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        owner.callback.invoke(it)
    }
}
