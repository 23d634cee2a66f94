/*
 * Empty marker interface with no methods.
 */
package com.galrifen.ch.logic.info;

public interface InstallInfoTag {
}
