/*
 * Callbacks that set up a named playlist with its replay mode and entries, and then move the
 * playing index.
 */
package com.galrifen.pl.ui.mvp;

import com.galrifen.pl.ui.PlayerUIEntity;

import java.util.List;

public interface PlaylistListener {
    void onInit(String name, int replay_mode, List<PlayerUIEntity> list, int current_entry_index);

    void onUpdatePlayingPosition(int current_entry_index);
}
