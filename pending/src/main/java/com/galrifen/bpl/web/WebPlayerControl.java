package com.galrifen.bpl.web;

import com.galrifen.bpl.control.AudioControl;
import com.galrifen.bpl.control.PlaybackControl;
import com.galrifen.bpl.control.SeekControl;
import com.galrifen.bpl.control.SourceControl;
import com.galrifen.bpl.control.StateControl;
import com.galrifen.bpl.control.ViewControl;

/**
 * Groups the control interfaces; WebPlayerDelegate implements this for a WebMediaPlayer.
 */
public interface WebPlayerControl extends PlaybackControl, SeekControl,
        AudioControl, ViewControl, SourceControl, StateControl {

}
