package com.galrifen.pl.base.publish;

/** A feature switch that a host provides through AppJoint. */
public interface PublishFlag {
    boolean isEnabled();
}
