/*
 * Pauses the underlying Player on entry and routes events to other states, three of them to
 * ReplayState.
 */
package com.galrifen.bpl.state;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.Player;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.utils.MediaLog;

public class PauseState implements PlayerState {

    public MediaPlayerCore player;
    public StateHost host;

    public PauseState(MediaPlayerCore player, StateHost host) {
        this.player = player;
        this.host = host;
    }


    @Override
    public void handleEvent(int event) {
        StateMachine stateMachine;
        int mState;
        int event_tp;
        // Ids follow StateMachine.states: 4097 and 12293 go to InitState (0), 4099 to
        // PreparedState (2), 4100 to ErrorState (6) and 12289 to PreparingState (1). 12290, 12292
        // and 12294 all resume through ReplayState (3). Only 12294 makes ReplayState.enter restart
        // from position 0; the other two make it call startPlayback.
        switch (event) {
            case 4097:
                event_tp = 4097;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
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
            case 12289:
                event_tp = 12289;
                mState = 1;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12290:
                event_tp = 12290;
                mState = 3;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12292:
                event_tp = 12292;
                mState = 3;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12293:
                event_tp = 12293;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12294:
                event_tp = 12294;
                mState = 3;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            default:
        }
    }

    @Override
    public void enter(int event) {
        MediaLog.info("QT_MediaPlayerCore", "setPauseState");
        Player corePlayer = player.player;
        // With no Player nothing happens, not even the view update or the callback.
        if (corePlayer != null) {
            corePlayer.pause();
            // For player type 2001 the Player is paused silently: the controller view update and
            // the onPlayerPause callback are skipped.
            if (player.player.getPlayerType() != 2001) {
                if (player.getControllerView() != null) {
                    player.getControllerView().pauseState();
                }
                PlayerListener listener = player.playerCallback;
                if (listener != null) {
                    listener.onPlayerPause();
                }
            }
        }
    }

    @Override
    public void exit() {

    }
}
