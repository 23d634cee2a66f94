package com.galrifen.pl.ui.publish;

import android.view.View;

/**
 * A service (found through AppJoint, may be absent) that is handed the player's subtitle view
 * when the full screen player comes back.
 */
public interface PlayerViewPublisher {
    void attach(View subtitleView);
}
