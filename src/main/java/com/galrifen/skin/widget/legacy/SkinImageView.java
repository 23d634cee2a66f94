/*
 * Image view that keeps two skin helpers, one for the background and one for the image source, and
 * runs both from applySkin. Each constructor builds both helpers from the layout attributes. The
 * setter overrides keep the ids the helpers hold in step with what callers set, so a later
 * applySkin does not bring back an outdated image or background.
 */
package com.galrifen.skin.widget.legacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.galrifen.skin.widget.BackgroundSkin;
import com.galrifen.skin.widget.ImageSkin;
import com.galrifen.skin.widget.SkinCompatSupportable;

@SuppressLint("AppCompatCustomView")
public class SkinImageView extends ImageView implements SkinCompatSupportable {

    public BackgroundSkin backgroundSkin;

    public ImageSkin imageSkin;

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        backgroundSkin = new BackgroundSkin(this);
        backgroundSkin.init(attrs, 0);

        imageSkin = new ImageSkin(this);
        imageSkin.init(attrs, 0);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundSkin = new BackgroundSkin(this);
        backgroundSkin.init(attrs, defStyleAttr);

        imageSkin = new ImageSkin(this);
        imageSkin.init(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        if (backgroundSkin != null) {
            backgroundSkin.apply();
        }

        if (imageSkin != null) {
            imageSkin.apply();
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Superclass constructors can call these setters before the fields are assigned, so each
        // override checks for null first.
        if (backgroundSkin != null) {
            // A drawable set directly has no resource id, so the recorded id is reset to 0 instead
            // of staying on an earlier resource.
            backgroundSkin.backgroundResId = 0;
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (backgroundSkin != null) {
            backgroundSkin.backgroundResId = 0;
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        // Super is not called here, so the background changes only through backgroundSkin.apply
        // with the new id; while backgroundSkin is null the call does nothing.
        if (backgroundSkin != null) {
            backgroundSkin.backgroundResId = resid;
            backgroundSkin.apply();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (imageSkin != null) {
            imageSkin.refreshImage();
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageSkin != null) {
            imageSkin.refreshImage();
        }
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        if (imageSkin != null) {
            // The tint id is cleared and the new source id recorded before apply, so the image is
            // set through imageSkin and not through super.
            imageSkin.tintResId = 0;
            imageSkin.srcResId = resId;
            imageSkin.apply();
        }
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
        if (imageSkin != null) {
            imageSkin.refreshImage();
        }
    }
}
