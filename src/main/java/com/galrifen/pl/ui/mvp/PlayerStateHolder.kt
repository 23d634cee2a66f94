package com.galrifen.pl.ui.mvp

import com.galrifen.pl.ui.ContainerSwitcher
import com.galrifen.pl.ui.PlayerUIEntity

/**
 * The video the player plays now and the container its view plays in, for the whole process.
 */
class PlayerStateHolder private constructor() {
    var playingVideo: PlayerUIEntity? = null
    var screenCallback: ContainerSwitcher? = null

    companion object {
        private val INSTANCE = PlayerStateHolder()

        @JvmStatic
        fun getInstance(): PlayerStateHolder = INSTANCE
    }
}
