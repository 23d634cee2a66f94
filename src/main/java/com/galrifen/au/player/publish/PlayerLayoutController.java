/*
 * Declares how player views attach to and detach from a container, take a bottom offset, and
 * handle back presses by orientation.
 */
package com.galrifen.au.player.publish;

import android.view.View;
import android.view.ViewGroup;

public interface PlayerLayoutController {

    void attachViews(ViewGroup container, View aspectRatioFrame, View surfaceView);

    void detachViews();

    void setBottomOffset(int offset);

    /**
     * @return 是否已经处理了返回事件。
     */
    boolean handleBack(boolean isLandscape);
}
