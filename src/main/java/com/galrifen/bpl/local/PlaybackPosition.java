/*
 * Holds a seek position, a state and a timestamp; seekPosition starts at -1 and state at 0.
 */
package com.galrifen.bpl.local;

public class PlaybackPosition {
    public long seekPosition;
    public int state;
    public long timestamp;

    public PlaybackPosition() {
        this.state = 0;
        this.seekPosition = -1L;
    }
}
