/*
 * Progress bar subclass whose drawing, visibility-change handling and setVisibility catch any
 * Exception thrown by the superclass, pass it to c.logError under one tag, and carry on. The
 * create factory builds instances while holding one shared lock on API 21 to 24 and builds them
 * directly on other levels, so callers who want that serialization must use create rather than a
 * constructor.
 */
package com.galrifen.player.common.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.galrifen.skin.widget.SkinCompatProgressBar;

public class CatchSkinCompatProgressBar extends SkinCompatProgressBar {

    /**
     * Shared by every instance and taken only inside create, so a direct constructor call is never
     * serialized.
     */
    public static final Object lock = new Object();

    public static CatchSkinCompatProgressBar create(Context context, AttributeSet attrs) {
        // Construction is serialized on API 21-24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            synchronized (lock) {
                return new CatchSkinCompatProgressBar(context, attrs);
            }
        } else {
            return new CatchSkinCompatProgressBar(context, attrs);
        }
    }

    public CatchSkinCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * create never reaches this constructor, because it only uses the two-argument form.
     */
    public CatchSkinCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Synchronized on the instance. Any Exception from the superclass draw goes to c.logError and is not
     * rethrown; an Error still propagates.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("CatchSkinCompatProgressBar", e.getMessage(), e);
        }
    }

    /**
     * Like the other overrides, an Exception from the superclass is logged under the same tag and
     * not rethrown, while an Error still propagates.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        try {
            super.onVisibilityChanged(changedView, visibility);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("CatchSkinCompatProgressBar", e.getMessage(), e);
        }
    }

    /**
     * If the superclass throws, the Exception goes to c.logError and this call still returns normally.
     */
    @Override
    public void setVisibility(int visibility) {
        try {
            super.setVisibility(visibility);
        } catch (Exception e) {
            com.didiglobal.booster.instrument.c.logError("CatchSkinCompatProgressBar", e.getMessage(), e);
        }
    }
}
