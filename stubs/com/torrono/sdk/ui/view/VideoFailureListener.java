// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import ad.video.view.AdVideoView;

/** Links an AdVideoView back to its MediaView, which takes the new player when the video view reopens it. */
public class VideoFailureListener implements AdVideoView.VideoEventListener {
    public final MediaView a;

    public VideoFailureListener(MediaView view) {
        this.a = view;
    }
}
