package com.galrifen.androidtagview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One tag: its text on a rounded background and border, with a ripple of {@link #radius} drawn from the touch point.
 */
public class TagView extends AppCompatTextView {
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        /** A long press on a tag asks to delete it. */
        default void onTagDelete(int position, String searchKey) {
        }

        default void onTagLongClick(int position, String text) {
        }

        default void onTagCrossClick(int position) {
        }
    }

    public float radius;
    public final int position;
    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float touchX, touchY;

    /** colors: background, border, text, ripple (the order TagContainerLayout's color lists use). */
    public TagView(Context context, int position, String text, int[] colors) {
        super(context);
        this.position = position;
        this.colors = colors.clone();
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setTextColor(colors[2]);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
    }

    public void setTagBackgroundColor(int color) {
        colors[0] = color;
        invalidate();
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
        super.onDraw(canvas);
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
