package com.galrifen.skin.widget;

import android.util.AttributeSet;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

import com.galrifen.skin.content.res.SkinResources;

/**
 * Keeps a progress bar's progress and indeterminate drawables (and a seek bar's thumb) as
 * resource ids and resolves them through the current skin.
 */
public class SeekBarSkin extends SkinHelper {
    public int progressResId;
    public int indeterminateResId;
    public int thumbResId;

    public SeekBarSkin(ProgressBar view) {
        super(view);
    }

    @Override
    public void init(AttributeSet attrs, int defStyleAttr) {
        int[] ids = resourceIds(attrs, defStyleAttr, android.R.attr.progressDrawable,
                android.R.attr.indeterminateDrawable, android.R.attr.thumb);
        progressResId = ids[0];
        indeterminateResId = ids[1];
        thumbResId = ids[2];
        apply();
    }

    @Override
    public void apply() {
        ProgressBar bar = (ProgressBar) view;
        if (progressResId != 0) {
            bar.setProgressDrawable(SkinResources.getDrawable(view.getContext(), progressResId));
        }
        if (indeterminateResId != 0) {
            bar.setIndeterminateDrawable(SkinResources.getDrawable(view.getContext(), indeterminateResId));
        }
        if (thumbResId != 0 && bar instanceof AbsSeekBar) {
            ((AbsSeekBar) bar).setThumb(SkinResources.getDrawable(view.getContext(), thumbResId));
        }
    }
}
