/*
 * Shared no-argument callback whose invocation does nothing.
 */
package com.galrifen.player.mvp.presenter

object UnitLambda : () -> Unit {
    override operator fun invoke() {}
}
