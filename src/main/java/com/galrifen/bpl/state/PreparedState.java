/*
 * Passing state that updates the controller view when preparation is done and at once advances the
 * machine to ReplayState.
 */
package com.galrifen.bpl.state;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.utils.MediaLog;

public class PreparedState implements PlayerState {

    public MediaPlayerCore player;
    public StateHost host;

    public PreparedState(MediaPlayerCore player, StateHost host) {
        this.player = player;
        this.host = host;
    }

    @Override
    public void handleEvent(int event) {


        StateMachine stateMachine;
        int mState;
        int event_tp;
        // 4098 goes to ReplayState (3), 4100 to ErrorState (6) and 12293 to InitState (0); other
        // events are ignored.
        switch (event) {
            case 4098:
                event_tp = 4098;
                mState = 3;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 4100:
                event_tp = 4100;
                mState = 6;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12293:
                event_tp = 12293;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
        }
    }

    @Override
    public void enter(int event) {
        MediaLog.info("QT_MediaPlayerCore", "setPreparedState");
        if (player.getControllerView() != null) {
            player.getControllerView().preparedStatus();
        }
        // transitionTo has already made this state current, so dispatching 4098 here runs this
        // state's own handleEvent. The nested transition to ReplayState therefore completes before
        // the outer transitionTo logs, and both log lines show previous 2 and current 3.
        StateMachine playerState = player.playerState;
        if (null != playerState) {
            playerState.dispatch(4098);
        }
    }

    @Override
    public void exit() {

    }
}
