/*
 * Refreshes the repeat view in order: adapts to the display cutout, rebuilds the clip zone, sets
 * the clipper view's zone to its own start and end, then seeks the player.
 */
package com.galrifen.pl.ui.controller.views;

import com.veltetor.videoplaymd.R;

public final class RepeatClipRefreshTask implements Runnable {
    public final VideoRepeatView repeatView;

    public RepeatClipRefreshTask(VideoRepeatView repeatView) {
        this.repeatView = repeatView;
    }

    @Override
    public final void run() {
        repeatView.adaptDisplayCutout();
        repeatView.buildClipZone();
        VideoRepeatView.RepeatHost repeatHost = repeatView.repeatHost;
        // The position is read before the clip zone is reset and falls back to 0 without a repeat
        // host. A host that is not a RepeatHostAdapter throws on the cast.
        long currentPos = repeatHost != null ? ((PlayerControlView.RepeatHostAdapter) repeatHost).getCurrentPosition() : 0;
        ((VideoClipperView) repeatView.findViewById(R.id.ad5))
                .setClipZone(((VideoClipperView) repeatView.findViewById(R.id.ad5)).getStartDuration(), ((VideoClipperView) repeatView.findViewById(R.id.ad5)).getEndDuration());
        repeatView.seekPlayer(currentPos);
    }
}
