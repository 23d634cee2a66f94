/*
 * Glide bitmap transformation that redraws an image with rounded corners of a fixed radius.
 * transform paints the source through a clamped BitmapShader into an ARGB_8888 bitmap of the
 * source's own size and ignores the requested output size. The cache key joins the class name with
 * the rounded radius, so results for different radii are cached apart.
 */
package com.galrifen.bs.imageload.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide 圆角变换：按指定半径将图片绘制为圆角
 */
public class RoundedCornersTransform extends BitmapTransformation {
    public float radius;

    public RoundedCornersTransform(int radius) {
        this.radius = radius;
    }

    public RoundedCornersTransform(Context context) {
        // The Context is not used. This form sets radius 0, so the corners stay square.
        this.radius = 0;
    }

    @Override
    public Bitmap transform(
            @NonNull BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap avatar = toTransform;
        float cornerR = radius;
        if (avatar == null) {
            return null;
        }
        // Takes a bitmap of the source's size from Glide's pool when one is available, and
        // otherwise creates a new one.
        Bitmap output = pool.get(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, avatar.getWidth(), avatar.getHeight()), cornerR, cornerR, paint);

        return output;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(Key.CHARSET));
    }

    public String getCacheKey() {
        // For example, radius 12.4 rounds to 12, giving the class name followed by 12. Radii 12.4
        // and 11.6 therefore share one key.
        return this.getClass().getName() + Math.round(radius);
    }

    @Override
    public int hashCode() {
        // Derived from the same key string, so transforms whose radii round alike hash equally.
        return getCacheKey().hashCode();
    }
}
