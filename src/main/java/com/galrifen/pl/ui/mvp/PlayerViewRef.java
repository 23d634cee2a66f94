/*
 * Marker type with no members; callers cast it to PlayerControlView.
 */
package com.galrifen.pl.ui.mvp;

public interface PlayerViewRef {
}
