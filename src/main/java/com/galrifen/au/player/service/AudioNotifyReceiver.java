/*
 * Handles a notification-click broadcast. For the "audio_notify_click" action it tells the publish
 * service when one is available, opens the detail screen for the current audio and collapses the
 * status bar. onReceive stores the context and the first action, then handles the action at once.
 * onInitSuccess replays the stored action with that stored context and removes this receiver from
 * the player client's listener list.
 */
package com.galrifen.au.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrifen.audio.player.client.AudioPlayerClient;
import com.galrifen.au.player.entity.AudioInfoBean;
import com.galrifen.au.player.listener.InitSuccessListener;
import com.galrifen.au.player.manager.AudioClientManager;
import com.galrifen.au.player.ui.AudioPlayerDetailActivity;
import com.galrifen.base.utils.StringUtils;
import com.galrifen.pl.base.publish.PublishService;
import com.galrifen.pl.base.utils.StatusBarUtils;

public class AudioNotifyReceiver extends BroadcastReceiver implements InitSuccessListener {

    public Context context;
    public String lastAction;

    /**
     * Any other action does nothing, and a null action cannot throw because equals is called on
     * the literal.
     */
    public final void handleAction(String action) {
        if ("audio_notify_click".equals(action)) {
            PublishService service = io.github.prototypez.appjoint.AppJoint.service(PublishService.class);
            if (service != null)
                service.onNotifyClick();
            AudioInfoBean audio = AudioClientManager.Companion.getInstance().getCurrentAudioInfo();
            AudioPlayerDetailActivity.start(context, audio, 2);
            StatusBarUtils.collapseStatusBar(context);
        }
    }


    @Override
    public void onInitSuccess() {
        handleAction(lastAction);
        // Removing itself after the replay stops later init callbacks from replaying the action
        // again.
        AudioPlayerClient.Companion.getInstance().getListeners().remove(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // handleAction, including the replay from onInitSuccess, uses the context kept from the
        // latest onReceive.
        this.context = context;
        String action = intent.getAction();
        // The first received action is kept so it can be handled again once initialization succeeds.
        if (StringUtils.isEmpty(lastAction))
            lastAction = action;
        handleAction(action);
    }
}
