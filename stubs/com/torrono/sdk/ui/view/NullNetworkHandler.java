// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import android.view.View;

import ad.video.view.AdVideoView;

/** No network for the video: the placeholder image shows again and the status listener hears a failure. */
public class NullNetworkHandler implements AdVideoView.NetworkStateListener {
    private final MediaView view;

    public NullNetworkHandler(MediaView view, String tracker) {
        this.view = view;
    }

    public void a() {
        if (view.mainImage != null) {
            view.mainImage.setVisibility(View.VISIBLE);
        }
        if (view.adStateListener != null) {
            view.adStateListener.onFailure();
        }
    }
}
