/*
 * Holds one instance of each player state and forwards events to the current one, which may call
 * transitionTo to switch states.
 */
package com.galrifen.bpl.state;

import android.util.Log;

import com.galrifen.bpl.MediaPlayerCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态机
 */
public class StateMachine implements StateHost {

    public static final String TAG = "QT_" + StateMachine.class.getSimpleName();
    public PlayerState currentState;
    public List<PlayerState> states = new ArrayList<>();
    public int currentStateId;
    public int previousStateId;
    public boolean started = false;

    public StateMachine(MediaPlayerCore player) {
        PlayerState initState = new InitState(player, this);
        PlayerState preparingState = new PreparingState(player, this);
        PlayerState preparedState = new PreparedState(player, this);
        PlayerState replayState = new ReplayState(player, this);
        PlayerState pauseState = new PauseState(player, this);
        PlayerState completeState = new CompleteState(player, this);
        PlayerState setErrorState = new ErrorState(player, this);

        // the list index is the state id passed to transitionTo
        states.add(initState);
        states.add(preparingState);
        states.add(preparedState);
        states.add(replayState);
        states.add(pauseState);
        states.add(completeState);
        states.add(setErrorState);
        // The initial InitState is set directly, so its enter is not called; currentStateId starts
        // at 0, matching its list index.
        currentState = initState;
    }

    public void dispatch(int event) {
        // Events a state does not handle fall through its switch and are dropped.
        currentState.handleEvent(event);
    }

    /*
     * 状态转换
     * @param stateId
     * @param event
     */
    public void transitionTo(final int stateId, final int event) {
        // The old state's exit runs before the ids change, and the new state's enter runs after,
        // so enter already sees the new currentState. An id outside 0 to 6 throws
        // IndexOutOfBoundsException after exit has run but before anything else changes.
        currentState.exit();
        currentState = states.get(stateId);
        previousStateId = currentStateId;
        currentStateId = stateId;
        currentState.enter(event);
        Log.d(TAG, "jump mPrevState=" + previousStateId + ", currStateInt=" + currentStateId);
    }
}
