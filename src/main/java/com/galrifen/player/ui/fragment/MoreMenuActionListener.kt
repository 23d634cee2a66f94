/*
 * Turns a tap in the privacy page's more-menu popup into an analytics event and a navigation from
 * the given PrivacyFragment. Kind 0 is the menu shown when a password exists and picks its target
 * by comparing the tapped title with string resources. Kind 1 is the menu shown without a
 * password, and it ignores the title.
 */
package com.galrifen.player.ui.fragment

import com.veltetor.videoplaymd.R
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import androidx.navigation.fragment.findNavController

class MoreMenuActionListener(
    private val kind: Int,
    private val fragment: PrivacyFragment
) : (Int, String)->Unit {
    /**
     * The position is unused; only the title and the kind decide the action. A kind other than 0
     * or 1 does nothing.
     */
    override fun invoke(position: Int, title: String) {
        // In kind 0, a title that matches none of the three resources falls through with no event
        // and no navigation.
        when (kind) {
            0 -> {
                when (title) {
                    fragment.getString(R.string.a6w) -> {
                        EventTracker.getInstance().logEvent("private_video_menu", "act", "change_pw")
                        // Password screen with mode 2 and source "menu_change"; the set-password
                        // entry below uses mode 0.
                        fragment.findNavController().navigateSafe(
                            R.id.action_privacy_password,
                            PrivacyPasswordFragment.createArgs(
                                2,
                                "menu_change"
                            )
                        )
                    }

                    // The popup shows only one of aan and a6x, chosen by whether a security token
                    // exists, so these two branches are never both reachable from one menu.
                    fragment.getString(R.string.aan) -> {
                        EventTracker.getInstance().logEvent("private_video_menu", "act", "set_sq")
                        fragment.findNavController().navigateSafe(
                            R.id.action_privacy_security,
                            PrivacySecurityFragment.createArgs(
                                0
                            )
                        )
                    }

                    fragment.getString(R.string.a6x) -> {
                        EventTracker.getInstance().logEvent("private_video_menu", "act", "change_sq")
                        fragment.findNavController().navigateSafe(
                            R.id.action_privacy_security,
                            PrivacySecurityFragment.createArgs(
                                2
                            )
                        )
                    }
                }
            }

            1 -> {
                EventTracker.getInstance().logEvent("private_video_menu", "act", "set_pw")
                fragment.findNavController().navigateSafe(
                    R.id.action_privacy_password,
                    PrivacyPasswordFragment.createArgs(
                        0, "menu_set"
                    )
                )
            }

        }
    }
}
