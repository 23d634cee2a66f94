package com.galrifen.player.ui.fragment

/**
 * Given to the password tip dialog. kind 0 is the first-entry tip and 1 the three-video tip. Both
 * end in onBackPressedInternal. kind 2 is the redeem-success dialog's back press.
 */
class BackPressedAction(
    private val kind: Int,
    private val fragment: PrivacyFragment?,
    private val ownerRef: RedeemVipSuccessAction? = null
) : () -> Unit {
    constructor(ownerRef: RedeemVipSuccessAction) : this(2, null, ownerRef)

    override fun invoke() {
        when (kind) {
            0 -> fragment!!.onBackPressedInternal()
            1 -> {
                fragment!!.onBackPressedInternal()
            }
            // Walks three holders up to reach the fragment that handles back.
            2 -> ownerRef!!.ownerRef.ownerRef.owner.onBackPressed()
        }
    }
}
