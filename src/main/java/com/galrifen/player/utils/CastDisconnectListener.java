/*
 * Dialog callback for a cast prompt. Confirming disconnects the given cast device and then opens
 * the video player with the stored parameters. Cancelling only posts a "cast_youtube" event.
 */
package com.galrifen.player.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.galrifen.pl.ui.publish.PlayerUiParams;
import com.galrifen.pl.ui.utils.CastPluginLoader;
import com.galrifen.player.ui.dialog.NormalTipDialog;

public final class CastDisconnectListener implements NormalTipDialog.NormalClickCallback {

    public final AppCompatActivity activity;
    public final PlayerNavigationHelper helper;
    public final PlayerUiParams publishHelper;
    public final AppCompatActivity hostActivity;
    public final String deviceId;

    public CastDisconnectListener(AppCompatActivity activity, PlayerNavigationHelper playerNavigationHelper, PlayerUiParams publishHelper, AppCompatActivity hostActivity, String deviceId) {
        this.activity = activity;
        this.helper = playerNavigationHelper;
        this.publishHelper = publishHelper;
        this.hostActivity = hostActivity;
        this.deviceId = deviceId;
    }

    @Override
    public void onConfirm() {
        // The device controller is obtained from hostActivity, while the player launch below uses
        // activity; deviceId and the true flag are passed through unchanged.
        CastPluginLoader.INSTANCE.getCastDeviceController(hostActivity).disconnectedDevice(true, deviceId);
        helper.startVideoPlayer(activity, publishHelper, "");
    }

    @Override
    public void onCancel() {
        // Only subscribers to String events on the default EventBus react; nothing else happens
        // here.
        org.greenrobot.eventbus.EventBus.getDefault().post("cast_youtube");
    }
}
