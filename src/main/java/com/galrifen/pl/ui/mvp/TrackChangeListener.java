/*
 * Single callback fired when the available tracks change.
 */
package com.galrifen.pl.ui.mvp;

public interface TrackChangeListener {
    void onTracksChanged();
}
