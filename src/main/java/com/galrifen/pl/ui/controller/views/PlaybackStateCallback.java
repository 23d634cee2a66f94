/*
 * A callback taking a playing flag and an audio mode id. When the flag is true, it schedules a
 * SetAudioModeTask through TaskExecutor with 0 as the first argument.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.bs.utils.concurrent.TaskExecutor;
import com.galrifen.pl.ui.mvp.PlayerPresenter;

import kotlin.jvm.functions.Function2;

public final class PlaybackStateCallback implements Function2<Boolean, String, kotlin.Unit> {
    public final PlayerControlView controller;

    public final PlayerPresenter presenter;

    public PlaybackStateCallback(PlayerControlView controller, PlayerPresenter presenter) {
        this.controller = controller;
        this.presenter = presenter;
    }

    @Override
    public final kotlin.Unit invoke(Boolean obj, String obj1) {
        Boolean playing = obj;
        String audioModeId = obj1;
        // A false flag returns null with no effect. The id is passed to the task unchanged.
        if (playing.booleanValue()) {
            TaskExecutor.execute(0, new SetAudioModeTask(controller, presenter, audioModeId));
        }
        return null;
    }
}
