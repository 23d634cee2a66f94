/*
 * Single getter for a float alpha; no range is fixed here.
 */
package com.galrifen.feature.space.renderer.base;

public interface RenderAlpha {
    float getAlpha();
}
