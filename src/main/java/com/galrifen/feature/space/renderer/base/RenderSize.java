/*
 * Integer width and height; units and sign are not constrained here.
 */
package com.galrifen.feature.space.renderer.base;

public interface RenderSize {
    int getWidth();
    int getHeight();
}
