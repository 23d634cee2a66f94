// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.sdk.callback.j;
import com.torrono.sdk.response.AdContent;

import ad.util.AdReporter;
import ad.util.AdTracker;

/** The frame of a bound native ad: its image and media views, its ad and its listener. */
public class NativeAdLayout extends FrameLayout {
    public ImageView c;
    public MediaView d;
    public AdContent e_3;
    /** The ad plays a video. */
    public boolean g;
    public j listener;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public void setAdListener(j listener) {
        this.listener = listener;
    }

    /** The bound ad is shown: its impression is reported and tracked, the listener hears it. */
    public void h() {
        AdReporter.reportImpression(e_3, getContext(), "native", g ? "1" : "0");
        AdTracker.reportImpressions(e_3.imp_trackers);
        if (listener != null) {
            listener.b();
        }
    }

    /** Releases the media and drops the listener. */
    public void k() {
        if (d != null && g) {
            d.releaseVideo();
        }
        listener = null;
        removeAllViews();
    }
}
