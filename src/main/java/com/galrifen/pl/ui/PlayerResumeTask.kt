package com.galrifen.pl.ui

/**
 * Posted when the full screen player comes back from the float window: starts the player again.
 */
class PlayerResumeTask(private val wrapper: LocalMediaPlayerWrapper) : Runnable {
    override fun run() {
        wrapper.startPlayer()
    }
}
