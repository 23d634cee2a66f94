/*
 * Adds to VideoController the callbacks for subtitle cues, subtitle dragging and teardown, bitrate
 * reports, the video switch view, seeks given as a type and an offset, and queries for
 * prepared-pause and A-B repeat state.
 */
package com.galrifen.pl.ui.controller;

import com.galrifen.bpl.controller.VideoController;
import com.galrifen.bpl.subtitle.StyledCue;
import com.galrifen.pl.ui.PlayerUIEntity;

import java.util.List;

public interface SubtitleCallback extends VideoController{

    void onBitrate(long bitrate);

    void showVideoSwitchView(PlayerUIEntity uiInfo , int videoHeight);

    void subTitleDragging();

    void onSubtitleCues(List<StyledCue> styledCues);

    void onSeekTo(int type, int offset);

    boolean isPreparedPause();

    boolean isShowAbRepeat();

    void destroySubtitle();

}
