package com.galrifen.pl.ui

import com.galrifen.pl.ui.controller.PlayerControllerCallback

/** A controller callback that knows the presenter it reports to. */
abstract class BaseControllerCallback : PlayerControllerCallback {
    @JvmField
    var presenter: PlayerCallback? = null

    abstract fun isControllerShowing(): Boolean
}
