package com.galrifen.skin.widget;

import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.galrifen.skin.content.res.SkinResources;

/**
 * Keeps an image view's source and tint as resource ids and resolves them through the current
 * skin.
 */
public class ImageSkin extends SkinHelper {
    public int srcResId;
    public int tintResId;

    public ImageSkin(ImageView view) {
        super(view);
    }

    @Override
    public void init(AttributeSet attrs, int defStyleAttr) {
        int[] ids = resourceIds(attrs, defStyleAttr, android.R.attr.src, android.R.attr.tint);
        srcResId = ids[0];
        tintResId = ids[1];
        apply();
    }

    @Override
    public void apply() {
        int resId = srcResId;
        if (resId != 0) {
            // the view may forget the id when handed a drawable; this one is still the resource
            ((ImageView) view).setImageDrawable(SkinResources.getDrawable(view.getContext(), resId));
            srcResId = resId;
        }
        refreshImage();
    }

    /** Re-applies the skin's tint to whatever image the view shows. */
    public void refreshImage() {
        if (tintResId != 0) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    SkinResources.getColorStateList(view.getContext(), tintResId));
        }
    }
}
