/*
 * Media session callback that turns headset or earphone transport buttons into presenter calls.
 * Each handler first puts an act value ("pause", "play", "next" or "pre") on the "earphone_action"
 * host builder and then forwards to the matching PlayerPresenter method.
 */
package com.galrifen.pl.ui.mvp;

import android.support.v4.media.session.MediaSessionCompat;

import com.galrifen.feature.base.publish.PublishHostLocator;

public class EarphoneControlCallback extends MediaSessionCompat.Callback {
    /**
     * Set once in the constructor and used by every handler with no null check, so the presenter
     * passed in must not be null.
     */
    public final PlayerPresenter presenter;

    @Override
    public void onPause() {
        PublishHostLocator.getHostBuilder("earphone_action").put("act", "pause");
        presenter.pause();
    }

    @Override
    public void onPlay() {
        PublishHostLocator.getHostBuilder("earphone_action").put("act", "play");
        presenter.start();
    }

    @Override
    public void onSkipToNext() {
        PublishHostLocator.getHostBuilder("earphone_action").put("act", "next");
        presenter.playNext();
    }

    @Override
    public void onSkipToPrevious() {
        PublishHostLocator.getHostBuilder("earphone_action").put("act", "pre");
        presenter.playPrevious();
    }

    public EarphoneControlCallback(PlayerPresenter pp){
        super();
        presenter = pp;
    }
}
