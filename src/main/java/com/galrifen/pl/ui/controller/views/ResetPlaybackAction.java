/*
 * Leaves recording mode on the control view. It shows subtitles again, clears recordingStarted,
 * reapplies the zoom, moves the video surface back to zero translation, and then shows the
 * controls.
 */
package com.galrifen.pl.ui.controller.views;

import kotlin.jvm.functions.Function0;

public final class ResetPlaybackAction
        implements Function0<kotlin.Unit> {

    public final PlayerControlView controlView;

    public ResetPlaybackAction(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final kotlin.Unit invoke() {
        controlView.setSubtitleVisible(true);
        controlView.recordingStarted = false;
        controlView.applyZoom();
        controlView.player.setSurfaceTranslation(0.0f, 0.0f);
        controlView.show();
        return null;
    }
}
