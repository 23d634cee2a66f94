/*
 * Applies a new subtitle offset in three places: the live player core, the stored history of the
 * current video, and the active subtitle controller. The offset is saved through PlayerVideoHelper
 * after it is written into the video's history, so the saved entity carries it. Each live target
 * is skipped when absent.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.ui.PlayerUIEntity;
import com.galrifen.pl.ui.history.PlayerVideoHelper;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
import com.galrifen.pl.ui.subtitle.SubtitleManager;

import kotlin.jvm.functions.Function1;

public final class SubtitleOffsetHandler implements Function1<Long, kotlin.Unit> {
    public final PlayerControlView controller;

    public SubtitleOffsetHandler(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final kotlin.Unit invoke(Long obj) {
        Long offset = obj;
        PlayerPresenter presenter = controller.presenter;
        long offsetMs = offset;
        MediaPlayerManager playerManager = presenter.getPlayerWrapper().playerManager;
        // With no player manager or core, playback keeps its old offset, but the history and
        // subtitle controller are still updated.
        if (playerManager != null) {
            MediaPlayerCore playerCore = playerManager.player;
            if (playerCore != null) {
                playerCore.setSubtitleOffset(offsetMs);
            }
        }
        PlayerUIEntity videoInfo = presenter.getVideoInfo();
        // getVideoInfo and getHistoryInfo are chained without null checks.
        videoInfo.getVideoInfo().getHistoryInfo().setSubbtitleOffset(offsetMs);
        PlayerVideoHelper helper = PlayerVideoHelper.INSTANCE;
        helper.updatePlayerVideo(videoInfo);
        com.galrifen.pl.ui.subtitle.SubtitleController subtitleController = SubtitleManager.currentController;
        // The subtitle controller is the shared one in SubtitleManager, not one held by this
        // controller.
        if (subtitleController != null) {
            subtitleController.setStartPosition(offsetMs);
        }
        return null;
    }
}
