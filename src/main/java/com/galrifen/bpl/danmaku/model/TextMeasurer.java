package com.galrifen.bpl.danmaku.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * One danmaku before it is placed: its text, style and show window. It measures itself and draws
 * itself into a bitmap (getData) that the draw task turns into a GL item. Sizes are pixels except
 * the text size, which is dp.
 */
public class TextMeasurer {
    public final long id;
    public final String text;
    public Context context = DanmakuContextHolder.appContext;
    public TextPaint paint;
    public float textSize = 18.0F;
    public long startTime;
    public long endTime;
    public boolean shown;
    public boolean ignored;
    public boolean clickable;
    public boolean decorated;
    public boolean borderVisible;
    public boolean shadowVisible;
    public int iconRes;
    public int backgroundRes;
    public float iconWidth;
    public float iconHeight;
    public float minWidth;
    public float marginLeft;
    public float marginTop;
    public float marginRight;
    public float paddingLeft;
    public float paddingTop;
    public float paddingRight;
    public float paddingBottom;
    public float scale = 1.0F;

    public TextMeasurer(long id, String text) {
        this.id = id;
        this.text = text == null ? "" : text;
    }

    public void initPaint() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dp(textSize));
    }

    public void setTextSize(float size) {
        textSize = size;
        if (paint != null) {
            paint.setTextSize(dp(size));
        }
    }

    private float dp(float value) {
        return context != null ? value * context.getResources().getDisplayMetrics().density : value;
    }

    /** Keeps the scale the view asks for; width, height and the bitmap use it. */
    public void measure(int viewWidth, int viewHeight, float scale) {
        this.scale = scale;
    }

    public int getTextHeight() {
        if (paint == null) {
            initPaint();
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    private float iconSpace(float size) {
        return iconRes != 0 ? size : 0.0F;
    }

    public int getWidth() {
        if (paint == null) {
            initPaint();
        }
        float width = marginLeft + paddingLeft + iconSpace(iconWidth) + paint.measureText(text) + paddingRight + marginRight;
        return (int) Math.ceil(Math.max(width, minWidth) * scale);
    }

    public int getHeight() {
        float height = marginTop + paddingTop + Math.max(getTextHeight(), iconSpace(iconHeight)) + paddingBottom;
        return (int) Math.ceil(height * scale);
    }

    /** Draws background, icon, border and text into a new ARGB bitmap of getWidth x getHeight. */
    public Bitmap getData() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        float right = width / scale - marginRight;
        float bottom = height / scale;
        if (backgroundRes != 0 && context != null) {
            Drawable background = context.getResources().getDrawable(backgroundRes);
            background.setBounds((int) marginLeft, (int) marginTop, (int) right, (int) bottom);
            background.draw(canvas);
        }
        float x = marginLeft + paddingLeft;
        if (iconRes != 0 && context != null) {
            Drawable icon = context.getResources().getDrawable(iconRes);
            icon.setBounds((int) x, (int) (marginTop + paddingTop), (int) (x + iconWidth), (int) (marginTop + paddingTop + iconHeight));
            icon.draw(canvas);
            x += iconWidth;
        }
        if (borderVisible) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(paint.getColor());
            canvas.drawRect(marginLeft, marginTop, right, bottom, border);
        }
        if (shadowVisible) {
            paint.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
        }
        canvas.drawText(text, x, marginTop + paddingTop - paint.getFontMetrics().ascent, paint);
        return bitmap;
    }
}
