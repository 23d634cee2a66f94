package com.galrifen.pl.ui.utils

/** Set by PlayerPresenter when the user leaves the player himself (back, close, end of list). */
object PlayerExitState {
    @JvmField
    var isManualExit = false
}
