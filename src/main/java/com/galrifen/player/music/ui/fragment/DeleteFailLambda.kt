/*
 * Handles a failed delete by switching the state layout back to content and showing a long toast;
 * the item list is ignored.
 */
package com.galrifen.player.music.ui.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.ToastUtils

class DeleteFailLambda(private val owner: AudioListHelper) : (List<*>) -> Unit {
    override fun invoke(items: List<*>) {
        owner.stateLayout.showContent()
        ToastUtils.showLongToast(owner.fragment.requireContext().getString(R.string.gd))
    }
}
