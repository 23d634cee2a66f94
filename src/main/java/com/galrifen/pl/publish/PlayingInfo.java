package com.galrifen.pl.publish;

/**
 * What the player plays now, as the host app describes it (PublishPanel.createPlayingInfo); null
 * when nothing plays.
 */
public class PlayingInfo {
    public static PlayingInfo current;

    public final String path;

    public PlayingInfo(String path) {
        this.path = path;
    }
}
