/*
 * Handles events once playback has finished: it updates the controller view on entry and maps four
 * events to transitions through the host, which it casts to StateMachine.
 */
package com.galrifen.bpl.state;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.utils.MediaLog;

public class CompleteState implements PlayerState {
    public MediaPlayerCore player;
    public StateHost host;

    public CompleteState(MediaPlayerCore player, StateHost host) {
        this.player = player;
        this.host = host;
    }

    @Override
    public void handleEvent(int event) {
        StateMachine stateMachine;
        int mState;
        int event_tp;
        // Ids index StateMachine.states: 4097 and 12293 go back to InitState (0), 12289 to
        // PreparingState (1), and 12294 to ReplayState (3), whose enter restarts from position 0
        // for that event. Other events are ignored.
        switch (event) {
            case 4097:
                event_tp = 4097;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12289:
                event_tp = 12289;
                mState = 1;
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
        MediaLog.info("QT_MediaPlayerCore", "setCompleteState");
        if (player.getControllerView() != null) {
            player.getControllerView().completeState();
        }
    }

    @Override
    public void exit() {

    }
}
