package com.galrifen.androidtagview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One tag: rounded background and border, its text, and a ripple of {@link #radius} drawn from the touch point.
 */
public class TagView extends View {
    public float radius;
    public final String text;
    public final int position;
    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float pad;
    private float touchX, touchY;

    /** colors: background, border, text, ripple (the order TagContainerLayout's color lists use). */
    public TagView(Context context, int position, String text, int[] colors) {
        super(context);
        this.position = position;
        this.text = text;
        this.colors = colors;
        float density = context.getResources().getDisplayMetrics().density;
        pad = 10 * density;
        paint.setTextSize(14 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        setMeasuredDimension((int) (paint.measureText(text) + 2 * pad), (int) (fm.descent - fm.ascent + pad));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(1, 1, getWidth() - 1, getHeight() - 1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[0]);
        canvas.drawRoundRect(rect, r, r, paint);
        if (radius > 0) {
            paint.setColor(colors[3]);
            paint.setAlpha(90);
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colors[1]);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[2]);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, pad, getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
            float maxSpace = Math.max(getWidth(), getHeight());
            ValueAnimator animator = ValueAnimator.ofFloat(0, maxSpace).setDuration(300);
            animator.addUpdateListener(new TagViewAnimatorListener(this, maxSpace));
            animator.start();
        }
        return super.onTouchEvent(event);
    }
}
