/*
 * Handles clicks on two general-settings rows of SubSettingFragment, chosen by index. One opens
 * the language picker and reports a setting_action event. The other moves to the not-display
 * screen through the fragment's navigation controller.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.player.ui.dialog.LanguageSelectorDialog

class DialogClickListener(
    private val index: Int,
    private val fragment: SubSettingFragment
) :
    View.OnClickListener {

    companion object {
        const val INDEX_LANGUAGE = 0
        const val INDEX_NOT_DISPLAY = 1
    }

    override fun onClick(view: View?) {
        when (index) {
            INDEX_LANGUAGE -> {
                // A detached fragment has a null activity, so in that case neither the dialog nor
                // the event happens.
                fragment.activity?.let {
                    LanguageSelectorDialog(it).show()
                    PublishHostLocator.getHostBuilder("setting_action")
                        .put("object", "language")
                        .put("act", "language")
                        .fire()
                }
            }
            INDEX_NOT_DISPLAY -> {
                // navigate throws if the current destination has no action with this id.
                fragment.findNavController().navigate(R.id.action_not_display)
            }
        }
    }
}
