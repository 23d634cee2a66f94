package com.galrifen.skin.widget;

import android.util.AttributeSet;
import android.view.View;

import com.galrifen.skin.content.res.SkinResources;

/**
 * Keeps a view's background as a resource id and resolves it through the current skin.
 */
public class BackgroundSkin extends SkinHelper {
    public int backgroundResId;

    public BackgroundSkin(View view) {
        super(view);
    }

    @Override
    public void init(AttributeSet attrs, int defStyleAttr) {
        backgroundResId = resourceIds(attrs, defStyleAttr, android.R.attr.background)[0];
        apply();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        init(attrs, defStyleAttr);
    }

    @Override
    public void apply() {
        if (backgroundResId == 0) {
            return;
        }
        int left = view.getPaddingLeft(), top = view.getPaddingTop();
        int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
        if ("color".equals(view.getResources().getResourceTypeName(backgroundResId))) {
            view.setBackgroundColor(SkinResources.getColor(view.getContext(), backgroundResId));
        } else {
            view.setBackground(SkinResources.getDrawable(view.getContext(), backgroundResId));
        }
        view.setPadding(left, top, right, bottom);
    }

    public void applySkin() {
        apply();
    }
}
