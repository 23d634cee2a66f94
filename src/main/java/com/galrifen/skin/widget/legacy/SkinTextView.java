/*
 * Text view that records the resource ids behind its background, compound drawables and text
 * appearance in two skin helpers, so that applySkin can re-apply them. Every constructor funnels
 * into initSkins, and the one-argument form passes null attributes and style 0. Each resource
 * setter calls super first, so the view updates at once, and then hands the same ids to the
 * helper. Both text appearance overloads end in the two-argument form, so either one reaches the
 * helper.
 */
package com.galrifen.skin.widget.legacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.galrifen.skin.widget.BackgroundSkin;
import com.galrifen.skin.widget.CompoundDrawableSkin;
import com.galrifen.skin.widget.SkinCompatSupportable;
import com.galrifen.skin.widget.TextSkin;

/**
 * @see #setBackgroundResource(int)
 * @see #setCompoundDrawablesWithIntrinsicBounds(int, int, int, int)
 * @see #setCompoundDrawablesRelativeWithIntrinsicBounds(int, int, int, int)
 */
@SuppressLint("AppCompatCustomView")
public class SkinTextView extends TextView implements SkinCompatSupportable {

    public CompoundDrawableSkin compoundDrawableSkin;

    public BackgroundSkin backgroundSkin;

    public SkinTextView(Context context) {
        super(context);
        initSkins(null, 0);
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSkins(attrs, 0);
    }

    public SkinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSkins(attrs, defStyleAttr);
    }

    /**
     * Final, so a subclass cannot override a step that runs inside the constructors while its own
     * fields are still unset.
     */
    public final void initSkins(AttributeSet attrs, int defStyleAttr) {

        backgroundSkin = new BackgroundSkin(this);
        backgroundSkin.init(attrs, defStyleAttr);

        // Declared as CompoundDrawableSkin but built as a TextSkin; the code below uses it only
        // through the declared type.
        compoundDrawableSkin = new TextSkin(this);
        compoundDrawableSkin.init(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        if (backgroundSkin != null) {
            backgroundSkin.apply();
        }

        if (compoundDrawableSkin != null) {
            compoundDrawableSkin.apply();
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        super.setBackgroundResource(resid);
        // Unlike SkinImageView, this calls super first, so the background is set right away and
        // the helper then applies the same id.
        if (backgroundSkin != null) {
            backgroundSkin.backgroundResId = resid;
            backgroundSkin.apply();
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@DrawableRes int start, @DrawableRes int top,
                                                                @DrawableRes int end, @DrawableRes int bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        if (compoundDrawableSkin != null) {
            compoundDrawableSkin.setRelativeDrawables(start, top, end, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@DrawableRes int left, @DrawableRes int top,
                                                        @DrawableRes int right, @DrawableRes int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (compoundDrawableSkin != null) {
            // Ids are stored by physical side here, while the relative overload hands start and
            // end to setRelativeDrawables.
            compoundDrawableSkin.drawableLeftResId = left;
            compoundDrawableSkin.drawableTopResId = top;
            compoundDrawableSkin.drawableRightResId = right;
            compoundDrawableSkin.drawableBottomResId = bottom;
            compoundDrawableSkin.applyCompoundDrawables();
        }
    }

    @Override
    public void setTextAppearance(int resId) {
        // Routes through the two-argument overload so the helper is updated whichever overload a
        // caller uses.
        setTextAppearance(getContext(), resId);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (compoundDrawableSkin != null) {
            compoundDrawableSkin.applyTextAppearance(context, resId);
        }
    }
}
