/*
 * Empty marker type handed to a VideoController through setControllerCallback.
 */
package com.galrifen.bpl.controller;

public interface ControllerCallback {
}
