package com.galrifen.pl.ui.mvp

/**
 * Answer of the network hint dialog that showNetworkDialog opens over the paused player: going on
 * starts the player again.
 */
class NetworkDialogCallback(private val presenter: PlayerPresenter) : (Boolean) -> Unit {
    override fun invoke(goOn: Boolean) {
        if (goOn) {
            presenter.start()
        }
    }
}
