/*
 * Contract for each state held by StateMachine: entered, fed events, exited.
 */
package com.galrifen.bpl.state;

public interface PlayerState {
    void enter(int preState);

    void handleEvent(int event);

    void exit();
}
