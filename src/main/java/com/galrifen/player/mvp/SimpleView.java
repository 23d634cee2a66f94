/*
 * Subtype of LoadingView that declares no methods of its own.
 */
package com.galrifen.player.mvp;

public interface SimpleView extends LoadingView {
}
