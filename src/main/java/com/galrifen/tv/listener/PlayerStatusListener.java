/*
 * Receives playback state changes as ints and status snapshots as CastStatusModel.
 */
package com.galrifen.tv.listener;

import com.galrifen.tv.model.CastStatusModel;

public interface PlayerStatusListener {
    void onChangePlaybackState(int playbackState);

    void onSuccess(CastStatusModel status);
}
