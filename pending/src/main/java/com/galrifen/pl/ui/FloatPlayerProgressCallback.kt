package com.galrifen.pl.ui

import kotlin.jvm.functions.Function4

class FloatPlayerProgressCallback(private val player: FloatPlayer) :
    Function4<Int, Int, Int, Int, Unit> {

    /**
     * Only width and height are used; position and duration are ignored, and the zoom mode gets
     * the width alone.
     */
    override fun invoke(positionMs: Int, totalDurationMs: Int, width: Int, height: Int) {
        val presenter = player.getPresenter()
        presenter.playerManager?.setVideoAreaSize(width, height)

        player.applyZoomMode(width)
    }
}
