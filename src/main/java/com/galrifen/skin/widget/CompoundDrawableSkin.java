package com.galrifen.skin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrifen.skin.content.res.SkinResources;

/**
 * Keeps a text view's compound drawables as resource ids and resolves them through the current
 * skin; a subclass adds what the text itself takes from the skin.
 */
public abstract class CompoundDrawableSkin extends SkinHelper {
    public int drawableLeftResId;
    public int drawableTopResId;
    public int drawableRightResId;
    public int drawableBottomResId;
    public int drawableStartResId;
    public int drawableEndResId;

    public CompoundDrawableSkin(TextView view) {
        super(view);
    }

    @Override
    public void init(AttributeSet attrs, int defStyleAttr) {
        int[] ids = resourceIds(attrs, defStyleAttr, android.R.attr.drawableLeft, android.R.attr.drawableTop,
                android.R.attr.drawableRight, android.R.attr.drawableBottom, android.R.attr.drawableStart,
                android.R.attr.drawableEnd);
        drawableLeftResId = ids[0];
        drawableTopResId = ids[1];
        drawableRightResId = ids[2];
        drawableBottomResId = ids[3];
        drawableStartResId = ids[4];
        drawableEndResId = ids[5];
    }

    public void setRelativeDrawables(int start, int top, int end, int bottom) {
        drawableStartResId = start;
        drawableTopResId = top;
        drawableEndResId = end;
        drawableBottomResId = bottom;
        applyCompoundDrawables();
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : SkinResources.getDrawable(view.getContext(), resId);
    }

    public void applyCompoundDrawables() {
        TextView textView = (TextView) view;
        Drawable top = drawable(drawableTopResId), bottom = drawable(drawableBottomResId);
        if (drawableStartResId != 0 || drawableEndResId != 0) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable(drawableStartResId), top,
                    drawable(drawableEndResId), bottom);
        } else if (drawableLeftResId != 0 || top != null || drawableRightResId != 0 || bottom != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable(drawableLeftResId), top,
                    drawable(drawableRightResId), bottom);
        }
    }

    /** Takes the skinned values of a text appearance style. */
    public abstract void applyTextAppearance(Context context, int resId);

    @Override
    public void apply() {
        applyCompoundDrawables();
    }
}
