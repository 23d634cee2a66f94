// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import android.media.MediaPlayer;

import ad.util.AdReporter;

/** A player error: reported as a play failure, the status listener hears a failure. */
public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    private final MediaView view;
    private final String tracker;

    public VideoErrorListener(MediaView view, String tracker) {
        this.view = view;
        this.tracker = tracker;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AdReporter.reportPlayFail(view.adContent, view.getContext(), tracker);
        if (view.adStateListener != null) {
            view.adStateListener.onFailure();
        }
        return true;
    }
}
