/*
 * Single-method interface that exposes an integer current state; implementers decide what its
 * values mean.
 */
package com.galrifen.bpl;

public interface StateProvider {

    int getCurrState();
}
