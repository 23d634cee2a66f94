/*
 * A mutable float rectangle that inherits transform and motion fields from PhysicalProperties but
 * bases equality and hashing on its four edges only.
 */
package com.galrifen.feature.space.renderer;

import com.galrifen.feature.space.renderer.physical.PhysicalProperties;

public final class RenderRect extends PhysicalProperties {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RenderRect(float left , float top , float right , float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Float.compare makes NaN match NaN and 0.0f differ from -0.0f; inherited fields like x are
     * ignored.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RenderRect)) {
            return false;
        } else {
            RenderRect rect = (RenderRect) other;
            if (java.lang.Float.compare(this.left , rect.left) != 0) {
                return false;
            } else if (java.lang.Float.compare(this.top , rect.top) != 0) {
                return false;
            } else if (java.lang.Float.compare(this.right , rect.right) != 0) {
                return false;
            } else {
                return Float.compare(this.bottom , rect.bottom) == 0;
            }
        }
    }

    public int hashCode() {
        // Mixes edge bits with multiplier 31, wrapping on overflow; edges (0, 0, 0, 1f) give
        // floatToIntBits(1f) = 1065353216. Mutating an edge changes the hash.
        return (((java.lang.Float.floatToIntBits(this.left) * 31 + java.lang.Float.floatToIntBits(this.top)) * 31 + java.lang.Float.floatToIntBits(this.right)) * 31 + java.lang.Float.floatToIntBits(this.bottom));
    }

    public String toString() {
        // Object.toString, with the hex suffix taken from this hashCode.
        return super.toString();
    }

}
