/*
 * Callback that fires "rename" on the view model, whatever success is.
 */
package com.galrifen.player.music.viewmodel

class RenameLambda(private val receiver: AudioListViewModel) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        this.receiver.fireEvent("rename")
    }
}
