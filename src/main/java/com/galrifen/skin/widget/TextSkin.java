package com.galrifen.skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrifen.skin.content.res.SkinResources;

/**
 * Compound drawables plus the text and hint colours, resolved through the current skin.
 */
public class TextSkin extends CompoundDrawableSkin {
    public int textColorResId;
    public int textColorHintResId;

    public TextSkin(TextView view) {
        super(view);
    }

    @Override
    public void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
        int[] ids = resourceIds(attrs, defStyleAttr, android.R.attr.textAppearance);
        if (ids[0] != 0) {
            applyTextAppearance(view.getContext(), ids[0]);
        }
        ids = resourceIds(attrs, defStyleAttr, android.R.attr.textColor, android.R.attr.textColorHint);
        if (ids[0] != 0) {
            textColorResId = ids[0];
        }
        if (ids[1] != 0) {
            textColorHintResId = ids[1];
        }
        apply();
    }

    @Override
    public void applyTextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId,
                new int[]{android.R.attr.textColor, android.R.attr.textColorHint});
        try {
            textColorResId = a.getResourceId(0, textColorResId);
            textColorHintResId = a.getResourceId(1, textColorHintResId);
        } finally {
            a.recycle();
        }
        applyTextColors();
    }

    private void applyTextColors() {
        TextView textView = (TextView) view;
        if (textColorResId != 0) {
            textView.setTextColor(SkinResources.getColorStateList(view.getContext(), textColorResId));
        }
        if (textColorHintResId != 0) {
            textView.setHintTextColor(SkinResources.getColorStateList(view.getContext(), textColorHintResId));
        }
    }

    @Override
    public void apply() {
        super.apply();
        applyTextColors();
    }
}
