/*
 * When invoked with a type, a start and an end, puts the control view into recording mode. It
 * hides subtitles, shows the recorder view and sets recordingStarted. When a player is present, it
 * also seeks to the start and gives the range and the player's surface view to the recorder view.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import kotlin.jvm.functions.Function3;

public final class SurfaceSizeAction
        implements Function3<Integer, Long, Long, kotlin.Unit> {

    public final PlayerControlView controlView;

    public SurfaceSizeAction(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final kotlin.Unit invoke(final Integer p0, final Long p1, final Long p2) {
        Integer type = p0;
        Long start = p1;
        Long end = p2;
        controlView.presenter.prepareSeek();
        // Unboxing the arguments throws NullPointerException if any of them is null.
        int typeValue = type;
        long startValue = start;
        long endValue = end;
        controlView.setSubtitleVisible(false);
        controlView.obtainRecorderView().setVisibility(View.VISIBLE);
        controlView.recordingStarted = true;
        if (controlView.player != null) {
            // The start is cast to int for the seek, so a value above Integer.MAX_VALUE wraps
            // around. The recorder view still receives the full long values.
            controlView.presenter.seekInAbRepeat((int) startValue, 2);
            controlView.presenter.prepareSeek();
            controlView.obtainRecorderView().setDataResizeTextureView(typeValue, startValue, endValue,
                    controlView.player.getSurfaceView());
        }
        return null;
    }
}
