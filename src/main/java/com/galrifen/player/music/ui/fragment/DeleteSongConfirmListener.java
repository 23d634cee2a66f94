/*
 * Dialog callback: confirming asks the helper's view model to remove the captured audio list from
 * the helper's current playlist, then logs an analytics event. Cancelling does nothing.
 */
package com.galrifen.player.music.ui.fragment;

import com.galrifen.player.ui.dialog.NormalTipDialog;
import com.galrifen.player.utils.EventTracker;

import java.util.List;

public final class DeleteSongConfirmListener implements NormalTipDialog.NormalClickCallback {
    public final AudioListHelper fragment;
    public final List audioList;

    public DeleteSongConfirmListener(AudioListHelper fragment, List audioList) {
        this.fragment = fragment;
        this.audioList = audioList;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        AudioListHelper helper = this.fragment;
        helper.getViewModel().removeAudioFromPlaylist(helper.getPlaylistId(), this.audioList);
        // The event's page value comes from the helper's getAnalyticsFrom and is logged after the
        // removal call returns.
        EventTracker.getInstance().logEventPairs("song_list_action", "act", "del_plist", "page", fragment.getAnalyticsFrom());
    }
}
