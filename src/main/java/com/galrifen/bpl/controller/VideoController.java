package com.galrifen.bpl.controller;

import android.view.View;

import com.galrifen.bpl.subtitle.Subtitle;

/**
 * A controller drawn in its own view that is told of each playback state change through a separate
 * call.
 */
public interface VideoController {
    /**
     * set listener, if you want to listen video playing event, or control video playing state
     */
    void setControllerListener(PlayerControl listener);

    /**
     * Takes a marker callback that declares no methods.
     */
    void setControllerCallback(ControllerCallback controller);
    /**
     * get the controller id
     */
    int getControllerId();

    /**
     * get video general view, maybe just view or container of view
     */
    View getView();

    void initView();

    /**
     * when video is in prepared state
     */
    void preparedStatus();

    /**
     * when video renders its first frame
     */
    void renderedFirstFrame();

    /**
     * when video is in init state
     */
    void initState();

    /**
     * when video is in prepare state
     */
    void prepareState();

    /**
     * when video is in playing state,
     */
    void playingState();

    /**
     * when video is in pause state,
     */
    void pauseState();

    /**
     * when video is buffering, you can use this call to update buffer status
     *
     * @param percent buffering percent
     */
    void onBufferingUpdate(int percent);

    /**
     * Called when buffering starts, and paired with onMediaInfoBufferingEnd.
     */
    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    /**
     * when video is in completed state
     */
    void completeState();

    /**
     * when video is in reset state
     */

    void reset(boolean isResetUI);

    /**
     * Adds a subtitle as a timed-text source.
     */
    void addTimedTextSource(Subtitle subtitle);

    /**
     * Tells the host whether this controller's view must be measured again when the orientation
     * changes.
     */
    boolean shouldMeasureWhenOrientationChange();

    /**
     * when video play error
     */
    void playErrorState();
    /**
     * when video replay
     */
    void replayState();

    /**
     * Last call on a controller.
     */
    void destroy();
}
