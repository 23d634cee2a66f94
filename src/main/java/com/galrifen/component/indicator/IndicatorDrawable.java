/*
 * GradientDrawable subclass whose setColor override only defers to the parent and adds no
 * behaviour.
 */
package com.galrifen.component.indicator;

import android.graphics.drawable.GradientDrawable;

public final class IndicatorDrawable extends GradientDrawable {
    @Override
    public void setColor(int i) {
        super.setColor(i);
    }
}
