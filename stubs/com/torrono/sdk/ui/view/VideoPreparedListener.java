// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import android.media.MediaPlayer;
import android.view.View;

/** Starts the prepared video of a MediaView and its progress sampling. */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final MediaView view;
    private final String reqId;

    public VideoPreparedListener(MediaView view, String tracker, String reqId) {
        this.view = view;
        this.reqId = reqId;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        view.mediaPlayer = mp;
        view.durationMs = mp.getDuration();
        if (!view.isSoundOn) {
            mp.setVolume(0f, 0f);
        }
        mp.start();
        view.isStarted = true;
        MediaView.isPlayedMap.put(reqId, true);
        if (view.mainImage != null) {
            view.mainImage.setVisibility(View.GONE);
        }
        view.handler.removeCallbacks(view.progressTask);
        view.handler.post(view.progressTask);
        if (view.adStateListener != null) {
            view.adStateListener.onSuccess();
        }
    }
}
