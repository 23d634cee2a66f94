/*
 * Restores fixed default subtitle styling and reapplies it to the controller's subtitle layout. It
 * runs as a plain no-argument function.
 */
package com.galrifen.pl.ui.controller.views

import com.galrifen.pl.ui.model.SubtitleCustomization
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.subtitle.SubtitleManager

internal class SubtitleResetAction(
    private val controller: PlayerControlView
) : () -> Unit {
    override fun invoke() {
        controller.run {
            val subTitleContainer = subtitleLayout!!
            val tag = presenter.presenterKey
            // Before restyling, writes false under the change key and true under the reset key.
            com.google.android.material.internal.c.putBoolean("sub_title_has_change_y", false)
            com.google.android.material.internal.c.putBoolean("sub_title_should_reset_y", true)
            // One default object feeds both branches below and the final apply call.
            val defaultCustomization = SubtitleCustomization(20, -1, 0, 1, 2)

            // With customization enabled, only the bottom margin value is set to 0. Otherwise the
            // presenter found by this controller's key gets the default style, with the final flag
            // true.
            if (SubtitleManager.isCustomizationEnabled()) {
                com.google.android.material.internal.c.putFloat("sub_title_margin_bottom", 0F)
            } else {
                PlayerPresenter.getPresenter(tag).updateSubtitleStyle(
                    defaultCustomization.textSize,
                    defaultCustomization.color,
                    defaultCustomization.backgroundColor,
                    defaultCustomization.alignment,
                    defaultCustomization.position, true
                )
            }
            // Applied in both branches, so the layout is restyled either way.
            SubtitleManager.applyCustomization(defaultCustomization, subTitleContainer)
        }
    }
}
