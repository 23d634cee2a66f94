/*
 * A Boolean callback that does nothing, for callers needing a no-op handler.
 */
package com.galrifen.player.utils.ext

object IgnoreBooleanResult : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
    }
}
