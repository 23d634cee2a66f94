package com.galrifen.player.ui.fragment

import android.widget.ImageView
import com.veltetor.videoplaymd.R

/**
 * The download list's view-model events: 0 "no_empty" shows the list, 1 "data_empty" the empty
 * view, 2 "event_edit_status" enters or leaves edit mode, 3 "event_select_update" shows the
 * selection count.
 */
class DownloadsEventHandler(private val index: Int, private val fragment: DownloadsFragment) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (index) {
            0 -> fragment.stateLayoutContainer?.showContent()
            1 -> fragment.stateLayoutContainer?.showEmpty()
            2 -> fragment.updateEditStatus()
            3 -> if (fragment.vm().isEdit) {
                fragment.toolBar.setTitle("${fragment.vm().selectCount()}/${fragment.vm().taskCount()}")
                fragment.requireView().findViewById<ImageView>(R.id.p6)
                    .setImageResource(fragment.deleteImage(fragment.vm().selectCount() > 0))
            }
        }
    }
}
