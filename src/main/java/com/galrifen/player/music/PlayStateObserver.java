/*
 * LiveData observer for audio player state that first forwards each state and its extra to the
 * owner, then switches bottom padding off for states 5 and 9 and on for every other state.
 */
package com.galrifen.player.music;

import androidx.lifecycle.Observer;

import com.galrifen.audio.player.client.AudioPlayerClient;

public final class PlayStateObserver implements Observer<AudioPlayerClient.PlayerState> {

    public final PlayerStateObserver owner;

    public PlayStateObserver(PlayerStateObserver observerCreator) {
        this.owner = observerCreator;
    }

    @Override
    public void onChanged(AudioPlayerClient.PlayerState playerState) {
        this.owner.onStateChanged(playerState.state, playerState.extra);
        if (playerState.state == 5 || playerState.state == 9) {
            FragmentPaddingHelper.INSTANCE.applyBottomPadding(false);
        } else {
            FragmentPaddingHelper.INSTANCE.applyBottomPadding(true);
        }
    }
}
