/*
 * Interface for a numbered step that is entered, released and touch-reset against a content
 * ViewGroup.
 */
package com.galrifen.pl.ui.guide;

import android.view.ViewGroup;

public interface GuideStep {
    int getStepIndex();

    void onEnter(ViewGroup contentView);

    void release(ViewGroup contentView);

    void resetTouch(ViewGroup contentView);
}
