/*
 * Marker interface with no members; the views hold renderers through it.
 */
package com.galrifen.bpl.danmaku.view;

public interface RenderTarget {
}
