/*
 * Calls navigateUp on the window's nav controller, whatever Boolean arrives.
 */
package com.galrifen.player.ui.dialog

/** Navigates up. */
internal class NavigateUpAction(
    private val fragment: DownloadMoreWindow
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        fragment.navController?.navigateUp()
    }
}
