/*
 * Glide transformation that center-crops a bitmap to the requested size and then rounds its
 * corners with a radius of 10 pixels.
 */
package com.galrifen.au.player.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.galrifen.bs.imageload.glide.transform.RoundedCornersTransform;

import java.security.MessageDigest;

public class BlurTransformation extends RoundedCornersTransform {

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk cache key is the bytes of getCacheKey in Glide's key charset, so cached results
        // share the parent's key.
        messageDigest.update(getCacheKey().getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Cropping first means the corners are rounded on the final-size bitmap; both steps draw
        // from the pool.
        return TransformationUtils.roundedCorners(pool, source, 10);
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey();
    }
}
