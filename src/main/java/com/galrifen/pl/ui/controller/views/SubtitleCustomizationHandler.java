/*
 * A callback that applies a SubtitleCustomization to the controller's subtitle layout through
 * SubtitleManager. The layout is fetched on every call, so whatever layout the controller holds at
 * that moment is used.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.pl.ui.model.SubtitleCustomization;
import com.galrifen.pl.ui.subtitle.SubtitleManager;

import kotlin.jvm.functions.Function1;

public final class SubtitleCustomizationHandler implements Function1<SubtitleCustomization, kotlin.Unit> {
    public final PlayerControlView controller;

    public SubtitleCustomizationHandler(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final kotlin.Unit invoke(SubtitleCustomization obj) {
        SubtitleManager.applyCustomization(obj, controller.getSubtitleLayout());
        return null;
    }
}
