package com.galrifen.player.ui.fragment

/**
 * Given to the password tip dialog. kind 0 is the first-entry tip and 1 the three-video tip. Both
 * end in onBackPressedInternal.
 */
class BackPressedAction(
    private val kind: Int,
    private val fragment: PrivacyFragment
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> fragment.onBackPressedInternal()
            1 -> {
                fragment.onBackPressedInternal()
            }
        }
    }
}
