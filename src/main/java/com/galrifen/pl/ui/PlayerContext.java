/*
 * Groups the objects one playback session passes around. Only the Android context and the video
 * path are set by the constructor. The control view, the controller callback and the subtitle
 * callback start as null until assigned.
 */
package com.galrifen.pl.ui;

import android.content.Context;

import com.galrifen.pl.ui.controller.PlayerControllerCallback;
import com.galrifen.pl.ui.controller.SubtitleCallback;
import com.galrifen.pl.ui.controller.views.PlayerControlView;

public class PlayerContext {
    public static final String TAG;

    public Context context;
    public PlayerControlView playerView;
    public PlayerControllerCallback playerController;
    public SubtitleCallback controller;
    public String videoPath;

    static {
        TAG = "o";
    }

    public PlayerContext(Context context, String videoPath) {
        this.context = context;
        this.videoPath = videoPath;
    }
}
