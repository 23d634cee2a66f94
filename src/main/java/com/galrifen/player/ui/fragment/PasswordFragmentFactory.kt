/*
 * Builds the password overlay fragment with arguments from createArgs(1, "") and serves as a lazy
 * initializer, so each owner gets one instance.
 */
package com.galrifen.player.ui.fragment

object PasswordFragmentFactory : () -> PrivacyPasswordFragment {
    override fun invoke() = PrivacyPasswordFragment().apply {
        arguments = PrivacyPasswordFragment.run {
            createArgs(1, "")
        }
    }
}
