/*
 * Glide target that loads a bitmap and sets it as the icon of the SiteInfo it was built with.
 */
package com.galrifen.pl.ui.mvp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.galrifen.pl.ui.model.SiteInfo;

public class SiteIconTarget extends CustomTarget<Bitmap> {
    public final SiteInfo siteInfo;

    /**
     * The icon already set is left on SiteInfo when Glide clears the load.
     */
    @Override
    public void onLoadCleared(@Nullable final Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull final Bitmap res, @Nullable final Transition<? super Bitmap> transition) {
        siteInfo.setIcon(res);
    }

    public SiteIconTarget(PlayerPresenter presenter, SiteInfo info) {
        // Integer.MIN_VALUE for width and height is Glide's SIZE_ORIGINAL, so the bitmap is loaded
        // at its source size and not scaled to a view.
        super(Integer.MIN_VALUE,Integer.MIN_VALUE);

        siteInfo = info;
    }
}
