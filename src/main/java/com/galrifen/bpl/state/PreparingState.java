/*
 * Opens the configured media URLs on the Player when entered, then waits for an event that moves
 * it on.
 */
package com.galrifen.bpl.state;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.utils.MediaLog;

public class PreparingState implements PlayerState {
    public MediaPlayerCore player;
    public StateHost host;

    public PreparingState(MediaPlayerCore player, StateHost host) {
        this.player = player;
        this.host = host;
    }

    @Override
    public void handleEvent(int event) {
        StateMachine stateMachine;
        int mState;
        int event_tp;
        // 4099 goes to PreparedState (2), 4100 to ErrorState (6), 8193 and 12293 to InitState (0),
        // and 12291 to PauseState (4); any other event is ignored.
        switch (event) {
            case 4099:
                event_tp = 4099;
                mState = 2;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 4100:
                event_tp = 4100;
                mState = 6;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 8193:
                event_tp = 8193;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12291:
                event_tp = 12291;
                mState = 4;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12293:
                event_tp = 12293;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            default:
                break;
        }
    }

    @Override
    public void enter(int event) {
        MediaLog.info("QT_MediaPlayerCore", "setPreparingState");
        if (player.getControllerView() != null) {
            player.getControllerView().prepareState();
        }
        // A null or empty URL array, or no Player, dispatches 8193 instead of opening anything.
        // Because this state is already current, that event sends the machine straight back to
        // InitState inside this enter call.
        if (player.mediaUrls == null || player.mediaUrls.length == 0 || null == player.player) {
            if (null != player.playerState)
                player.playerState.dispatch(8193);
            return;
        }

        player.player.openVideo(player.mediaUrls);
        player.player.requestVideoFocus();
    }

    @Override
    public void exit() {
    }

}
