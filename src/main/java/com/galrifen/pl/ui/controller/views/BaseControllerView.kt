package com.galrifen.pl.ui.controller.views

/** State that every player controller shares. */
object BaseControllerView {
    /** How long the controls stay up, in ms. */
    @JvmField
    var sTimeout = 0
}
