/*
 * Marker interface typing the renderer's host, which onSurfaceChanged casts.
 */
package com.galrifen.bpl.danmaku.view;

public interface RendererHost {
}
