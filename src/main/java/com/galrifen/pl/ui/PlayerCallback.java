package com.galrifen.pl.ui;

/**
 * The presenter as LocalMediaPlayerWrapper holds it: told when playback completes.
 */
public interface PlayerCallback {
    void onCompletion();
}
