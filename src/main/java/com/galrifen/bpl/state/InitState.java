/*
 * Starting state of the machine, which updates the controller view on entry and moves to other
 * states on events.
 */
package com.galrifen.bpl.state;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.utils.MediaLog;

public class InitState implements PlayerState {

    public MediaPlayerCore player;
    public StateHost host;

    public InitState(MediaPlayerCore player, StateHost host) {
        this.player = player;
        this.host = host;
    }

    @Override
    public void enter(int event) {
        MediaLog.info("QT_MediaPlayerCore", "setInitState");
        if (player.getControllerView() != null) {
            player.getControllerView().initState();
        }
    }

    @Override
    public void handleEvent(int event) {
        StateMachine stateMachine;
        int mState;
        int event_tp;
        // 4097 repeats the entry work in place, with no exit, no enter and no change of state ids.
        // 4100 goes to ErrorState (6), 12289 to PreparingState (1) and 12294 to ReplayState (3);
        // others are ignored.
        switch (event) {
            case 4097:
                MediaLog.info("QT_MediaPlayerCore", "setInitState");
                if (player.getControllerView() != null) {
                    player.getControllerView().initState();
                }
                return;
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
    public void exit() {

    }
}
