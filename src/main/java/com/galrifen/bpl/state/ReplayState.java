/*
 * Runs playback. On entry it either restarts the Player from the beginning or hands off to
 * startPlayback, depending on which event led here. Most events move to another state, but two of
 * them call startPlayback in place.
 */
package com.galrifen.bpl.state;

import android.os.Handler;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.Player;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.utils.MediaLog;

public class ReplayState implements PlayerState {

    public MediaPlayerCore player;
    public StateHost host;

    public ReplayState(MediaPlayerCore player, StateHost host) {
        this.player = player;
        this.host = host;
    }


    @Override
    public void handleEvent(int event) {
        StateMachine stateMachine;
        int mState;
        int event_tp;
        // 4097 and 12293 go to InitState (0), 4100 to ErrorState (6), 4101 to CompleteState (5),
        // 12289 to PreparingState (1) and 12291 to PauseState (4). 4099 and 12290 call
        // startPlayback without any transition, so exit and enter are not run.
        switch (event) {
            case 4097:
                event_tp = 4097;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 12293:
                event_tp = 12293;
                mState = 0;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 4099:
                player.startPlayback();
                break;
            case 4100:
                event_tp = 4100;
                mState = 6;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            case 4101:
                event_tp = 4101;
                mState = 5;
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
                player.startPlayback();
                break;
            case 12291:
                event_tp = 12291;
                mState = 4;
                stateMachine = (StateMachine) host;
                stateMachine.transitionTo(mState, event_tp);
                break;
            default:
        }
    }

    @Override
    public void enter(int event) {
        // Only event 12294, sent from InitState, PauseState or CompleteState, takes the restart
        // path. Any other event, such as 4098 from PreparedState or 12290 from PauseState, just
        // calls startPlayback.
        if (event == 12294) {
            MediaLog.info("QT_MediaPlayerCore", "setRePlayState");
            PlayerListener listener;
            // For types other than 2001 the Player is prepared, seeked to 0 and started; type 2001
            // is only prepared.
            if (player.player.getPlayerType() != 2001) {
                Player corePlayer = player.player;
                if (corePlayer != null) {
                    corePlayer.prepare();
                    player.player.seekTo(0);
                }
                Player startPlayer = player.player;
                if (startPlayer != null) {
                    startPlayer.start();
                }
                Handler handler = player.handler;
                if (handler != null) {
                    // Removing pending message 9 before posting it again with a 100 ms delay keeps
                    // at most one such message queued.
                    handler.removeMessages(9);
                    player.handler.sendEmptyMessageDelayed(9, 100L);
                }
                listener = player.playerCallback;
                if (listener != null) {
                    listener.onReady();
                }
            } else {
                Player corePlayer = player.player;
                if (corePlayer != null) {
                    corePlayer.prepare();
                }
                Handler handler = player.handler;
                if (handler != null) {
                    handler.removeMessages(9);
                    player.handler.sendEmptyMessageDelayed(9, 100L);
                }
                listener = player.playerCallback;
                if (listener != null) {
                    listener.onReady();
                }
            }
            // On both paths the controller view is updated after onReady.
            if (player.getControllerView() != null) {
                player.getControllerView().replayState();
            }
        } else {
            player.startPlayback();
        }
    }

    @Override
    public void exit() {
    }
}
