/*
 * Gives a view a rounded-rectangle outline sized to its visible width and height, with the corner
 * radius in pixels fixed at construction. The holder argument is not kept.
 */
package com.galrifen.pl.ui.controller.views;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundRectOutlineProvider extends ViewOutlineProvider {
    public final int radius;

    public RoundRectOutlineProvider(PreviewViewHolder previewViewHolder, int radius2) {
        this.radius = radius2;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (!(view == null || outline == null)) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // The outline starts at 0,0 and uses the visible rect's size. For example, a rect of
            // 100..300 by 50..170 gives a 200 by 120 outline.
            outline.setRoundRect(new Rect(0, 0, (rect.right - rect.left) - 0, (rect.bottom - rect.top) - 0), (float) radius);
        }
    }
}
