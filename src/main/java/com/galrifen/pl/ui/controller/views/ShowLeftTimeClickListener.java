/*
 * On click, switches the time display between elapsed and remaining, stored as the
 * "show_left_time" preference (false by default). It also builds a "play_action" event whose state
 * is the new setting, "1" when turning on.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.bpl.controller.PlayerControl;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.pl.base.utils.AudioPreferences;

public class ShowLeftTimeClickListener implements View.OnClickListener {

    public final PlayerControlView controlView;

    public ShowLeftTimeClickListener(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public void onClick(View view) {
        final boolean showLeftTime = AudioPreferences.getBoolean2("show_left_time", false);
        PublishHostLocator.getHostBuilder("play_action").put("type", "video").put("state", showLeftTime ? "0" : "1").put("act", "time").setMode(5);
        // The preference is written before the text is refreshed, so updatePositionText already
        // reads the new setting.
        AudioPreferences.putBoolean2("show_left_time", !showLeftTime);
        SeekOverlayController seekOverlay = controlView;
        PlayerControl player = seekOverlay.player;
        if (player != null) {
            // With no player attached, the text is not refreshed here and shows the new format
            // only on its next update.
            seekOverlay.updatePositionText(player.getCurrentPosition());
        }
    }
}
