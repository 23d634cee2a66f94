/*
 * When the recorder type radio button changes, applies the new type to the repeat view, shows it,
 * and resets the clip zone. The new zone starts at the clipper's current start and lasts the
 * default duration, but does not go past the video's end.
 */
package com.galrifen.pl.ui.controller.views;

import android.widget.RadioGroup;

import com.veltetor.videoplaymd.R;
import com.galrifen.feature.base.publish.PublishHostLocator;

public final class RecorderTypeChangeListener
        implements RadioGroup.OnCheckedChangeListener {

    public final VideoRepeatView repeatView;

    public RecorderTypeChangeListener(final VideoRepeatView repeatView) {
        this.repeatView = repeatView;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        // skipReport is set before anything else so it is already true while applyRecorderType and
        // show run.
        repeatView.skipReport = true;
        PublishHostLocator.getHostBuilder("recorder_action").put("act", "switch_" + repeatView.getRecorderTypeStr()).build();
        repeatView.applyRecorderType();
        repeatView.show();
        VideoClipperView clipperView = (VideoClipperView) repeatView.findViewById(R.id.ad5);
        long startDuration = ((VideoClipperView) repeatView.findViewById(R.id.ad5)).getStartDuration();
        long currentStart = ((VideoClipperView) repeatView.findViewById(R.id.ad5)).getStartDuration();
        long end = currentStart + repeatView.getDefaultDuration();
        long videoDuration = repeatView.videoDuration;
        // For example, with start 50000, default duration 30000 and a video of 60000, the end
        // 80000 is not below 60000, so the zone becomes 50000 to 60000. With a start of 10000 it
        // becomes 10000 to 40000.
        clipperView.setClipZone(startDuration,
                end < videoDuration ? ((VideoClipperView) repeatView.findViewById(R.id.ad5)).getStartDuration() + repeatView.getDefaultDuration() : videoDuration);
    }
}
