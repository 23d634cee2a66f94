package com.galrifen.base.utils;

import com.galrifen.bpl.common.task.NormalTaskRunner;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.publish.PlayStartTask;
import com.galrifen.pl.publish.PublishParams;

/**
 * Start-of-play reporting for MediaPlayerManager.startPlay.
 */
public class PlayParamsUtils {

    /**
     * For a PlayStartParams, posts one "play_start" report (PlayStartTask) with the manager's
     * config, stats and core type; other params report nothing. makePlayer must have run.
     */
    public static void applyParams(PublishParams params, MediaPlayerManager manager) {
        if (params instanceof PublishParams.PlayStartParams) {
            NormalTaskRunner.post(new PlayStartTask(manager.params, (PublishParams.PlayStartParams) params,
                    manager.buildStat(), manager.getPlayerType(), manager.context, manager.stat.startTime));
        }
    }
}
