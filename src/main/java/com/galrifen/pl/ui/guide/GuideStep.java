package com.galrifen.pl.ui.guide;

/**
 * A guide step, exposing its position through getStepIndex.
 */
public interface GuideStep {
    int getStepIndex();
}
