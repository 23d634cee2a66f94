/*
 * Contract to switch to another video entry or to dismiss with state loss allowed.
 */
package com.galrifen.pl.ui.mvp;

import com.galrifen.pl.ui.PlayerUIEntity;

public interface VideoSwitchListener {
    void dismissAllowingStateLoss();

    void onSwitchVideo(PlayerUIEntity playerUIEntity);
}
