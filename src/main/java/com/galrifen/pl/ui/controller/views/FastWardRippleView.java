/*
 * Draws one filled circle whose size and opacity follow an animation progress from 0 to 1.
 * centerX, centerY and maxRadius are public fields the caller sets. They start at 0, so nothing
 * visible is drawn until they are set.
 */
package com.galrifen.pl.ui.controller.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veltetor.videoplaymd.R;

public class FastWardRippleView extends View {
    public final Paint paint = new Paint();
    public float maxRadius;
    public float centerX;
    public float centerY;
    public float currentRadius;

    public FastWardRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FastWardRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.white_10_p));
    }

    /**
     * The radius grows linearly up to 0.5: progress 0.25 gives half of maxRadius and 0.5 gives all
     * of it. After that, alpha is 1 - (progress - 0.5) / 0.3, so 0.65 gives 0.5 and 0.8 gives 0.
     * The radius stays at its last value while the view fades.
     */
    public void setProgress(float progress) {
        // 前半段扩散，后半段渐隐
        if (progress <= 0.5f) {
            // 扩散阶段
            currentRadius = progress * maxRadius / 0.5f;
            // invalidate is needed so onDraw runs again with the new radius. The fade phase relies
            // on setAlpha to redraw instead.
            invalidate();
        } else {
            // 渐隐阶段
            float alphaProgress = (progress - 0.5f) / 0.3f;
            float alpha = 1f - alphaProgress;
            setAlpha(alpha);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, currentRadius, paint);
    }
}
