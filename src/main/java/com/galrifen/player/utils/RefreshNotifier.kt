package com.galrifen.player.utils

/**
 * Listeners run when the home content should reload; the home screen adds its own and clears the
 * list when its view goes away.
 */
object RefreshNotifier {
    val listeners = ArrayList<() -> Unit>()
}
