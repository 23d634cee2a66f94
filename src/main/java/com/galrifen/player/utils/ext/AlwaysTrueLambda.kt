/*
 * Provides a shared no-argument predicate whose invoke always returns true.
 */
package com.galrifen.player.utils.ext

object AlwaysTrueLambda : () -> Boolean {
    override fun invoke(): Boolean = true
}
