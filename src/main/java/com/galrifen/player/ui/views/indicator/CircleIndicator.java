package com.galrifen.player.ui.views.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/** A row of page dots under a pager; the selected dot follows the pages (SOLO: on selection only). */
public class CircleIndicator extends View {
    public enum IndicatorMode { INSIDE, OUTSIDE, SOLO }

    public IndicatorMode mode = IndicatorMode.SOLO;
    public int currentPosition;
    public float positionOffset;
    private int count;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 3 * getResources().getDisplayMetrics().density;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager2 pager) {
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
        currentPosition = pager.getCurrentItem();
        pager.registerOnPageChangeCallback(new CircleIndicatorPageListener(this));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (radius * 4 * Math.max(count, 1)), widthMeasureSpec),
            resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        float start = (getWidth() - step * count) / 2 + step / 2;
        float y = getHeight() / 2f;
        paint.setColor(0x66FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, y, radius, paint);
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(start + (currentPosition + positionOffset) * step, y, radius, paint);
    }
}
