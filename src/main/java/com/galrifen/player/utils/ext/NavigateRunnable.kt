/*
 * Performs a navigation step that is posted by navigateSafe.
 */
package com.galrifen.player.utils.ext

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import kotlin.math.abs

class NavigateRunnable(
    private val controller: NavController,
    private val destinationId: Int,
    private val args: Bundle?,
    private val options: NavOptions?
) : Runnable {

    override fun run() {
        val currentDestination = controller.currentDestination
        val action =
            currentDestination?.getAction(destinationId) ?: controller.graph.getAction(destinationId)

        if (action != null) {
            val currentDestination = controller.currentDestination
            val currentId = currentDestination?.id

            // Navigating to the destination already shown is skipped.
            if (currentId != action.destinationId) {
                val now = System.currentTimeMillis()
                val last = pageOpenTimeMap[action.destinationId] ?: 0L
                // Debounce: if the last open was at 1000 ms and now is 1300, the 300 ms gap is not
                // over 500, so this open is skipped. abs also skips when the clock went back less
                // than 500 ms.
                if (abs(now - last) > 500) {
                    pageOpenTimeMap[action.destinationId] = now
                    controller.navigate(destinationId, args, options)
                }
            }
        }
    }
}
