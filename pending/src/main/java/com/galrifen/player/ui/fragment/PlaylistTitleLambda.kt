/*
 * Runs one of four DownloadsFragment UI updates chosen by the type code given at construction. The
 * argument passed to invoke is ignored, and target must be a DownloadsFragment or the cast throws.
 * Types 0 and 1 switch the state layout, type 2 refreshes the edit status and type 3 syncs the
 * selection UI. Any other code throws NullPointerException.
 */
package com.galrifen.player.ui.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import kotlin.jvm.internal.Lambda

class PlaylistTitleLambda(private val type: Int, private val target: Any) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val fragment = target as DownloadsFragment
        when (type) {
            0 -> {
                fragment.stateLayoutContainer?.showContent()
            }
            1 -> {
                fragment.stateLayoutContainer?.showError()
            }
            2 -> {
                fragment.updateEditStatus()
            }
            3 -> {
                //同步全选框状态，期间不触发其监听
                fragment.ivSelectAll.setOnCheckedChangeListener(null)
                fragment.ivSelectAll.isChecked = fragment.vm().isSelectAll()
                // Reattaching the fragment itself as listener restores select-all handling for
                // user taps once the checked state has been set.
                fragment.ivSelectAll.setOnCheckedChangeListener(fragment)

                // view!! throws if the fragment has no view. The icon passed to deleteImage
                // depends on whether at least one task is selected.
                fragment.view!!.findViewById<SkinColorFilterImageView>(R.id.p6).setImageResource(fragment.deleteImage(fragment.vm().selectCount() > 0))
                // The title is selected over total, so 2 of 5 tasks selected gives "2/5".
                fragment.toolBar.setTitle("${fragment.vm().selectCount()}/${fragment.vm().taskCount()}")
            }
            else -> throw NullPointerException()
        }

    }
}
