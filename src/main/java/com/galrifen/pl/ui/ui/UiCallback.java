/*
 * Empty interface with no methods, so it only marks the classes that implement it.
 */
package com.galrifen.pl.ui.ui;

public interface UiCallback {
}
