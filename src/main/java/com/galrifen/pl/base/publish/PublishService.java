package com.galrifen.pl.base.publish;

/** The host app's side of the player's notification, reached through AppJoint. */
public interface PublishService {
    /** The player's notification was tapped. */
    void onNotifyClick();

    /** The music player is starting: the video player steps back (PlaybackPublishCallback). */
    void onStartMusicPlayer();
}
