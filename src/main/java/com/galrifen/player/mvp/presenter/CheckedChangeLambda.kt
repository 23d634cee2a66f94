/*
 * Forwards a checkbox change to presenter.selectOne with the row position only, ignoring the
 * button and its new state; branches 0 and 1 match, others throw.
 */
package com.galrifen.player.mvp.presenter

import android.widget.CompoundButton

class CheckedChangeLambda(private val branch: Int, private val presenter: VideoEditPresenter) :
    (CompoundButton, Boolean, Int) -> Unit {
    override operator fun invoke(p1: CompoundButton, p2: Boolean, p3: Int) {
        when (branch) {
            0 -> presenter.selectOne(p3)
            1 -> presenter.selectOne(p3)
            else -> throw kotlin.NullPointerException()
        }
    }
}
