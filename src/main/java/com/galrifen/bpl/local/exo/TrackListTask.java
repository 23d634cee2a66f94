package com.galrifen.bpl.local.exo;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.local.NativeMediaPlayer;

import java.util.List;

/** Hands the tracks the demuxer found to the host, on the player's looper. */
public final class TrackListTask implements Runnable {
    public final ExoMediaPlayer player;
    public final List<TrackMetadata> tracks;

    public TrackListTask(ExoMediaPlayer player, List<TrackMetadata> tracks) {
        this.player = player;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        if (player.params.listener != null) {
            StateProvider core = ((NativeMediaPlayer) player.params.listener).mPlayerCore;
            PlayerListener callback = core != null ? ((MediaPlayerCore) core).playerCallback : null;
            if (callback != null) {
                callback.onTrackMetadata(tracks);
            }
        }
    }
}
