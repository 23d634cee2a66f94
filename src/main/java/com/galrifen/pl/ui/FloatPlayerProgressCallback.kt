/*
 * Adapts FloatPlayer to a four-Int callback that ignores position and duration, resizing the video
 * area and applying zoom from the width.
 */
package com.galrifen.pl.ui


class FloatPlayerProgressCallback(private val player: FloatPlayer) :
    (Int, Int, Int, Int) -> Unit {

    override fun invoke(positionMs: Int, totalDurationMs: Int, width: Int, height: Int) {
        val presenter = player.getPresenter()
        presenter.playerWrapper?.setVideoAreaSize(width, height)

        player.applyZoomMode(width)
    }
}
