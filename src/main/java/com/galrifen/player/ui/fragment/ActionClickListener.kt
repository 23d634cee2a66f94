/*
 * Handles clicks for two DownloadsFragment actions picked by a type code. Code 0 asks the view
 * model to delete, passing the host activity. Code 1 logs a storage-use event and navigates to the
 * media manager action. Any other code throws NullPointerException.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

class ActionClickListener(private val type: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = target as DownloadsFragment
        when (type) {
            0 -> {
                fragment.vm().delete(fragment.requireActivity())
            }
            1 -> {
                EventTracker.instance.logEventPairs("download_manager_action", "from", "download_manager",
                        "act", "storage_use")
                fragment.findNavController().navigateSafe(R.id.action_media_manager)
            }
            else -> throw NullPointerException()
        }
    }
}
