/*
 * Listener marker type that declares no methods.
 */
package com.galrifen.bpl.common.listener;

public interface OnEventListener {}
