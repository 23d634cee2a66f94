/*
 * Callbacks for a drive being attached or detached.
 */
package com.galrifen.md.pendrive;

public interface PendriveObserver {
    void onAttached();

    void onDetached();
}
