package com.galrifen.skin.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galrifen.skin.SkinCompatManager;

/**
 * Resolves a colour or drawable id through the current skin: first a value the skin set in
 * SkinResourceManager, then the strategy, then the entry the strategy names in the skin's
 * resources, and last the app's own resource.
 */
public class SkinResources {
    private static final SkinResources sInstance = new SkinResources();
    private Resources resources;
    private String packageName = "";
    private String skinName = "";
    public SkinCompatManager.SkinLoaderStrategy strategy;
    private boolean defaultSkin = true;

    public static SkinResources getInstance() {
        return sInstance;
    }

    public synchronized void setupSkin(Resources resources, String packageName, String skinName,
                                       SkinCompatManager.SkinLoaderStrategy strategy) {
        if (resources == null || packageName == null || skinName == null || skinName.isEmpty()) {
            reset();
            return;
        }
        this.resources = resources;
        this.packageName = packageName;
        this.skinName = skinName;
        this.strategy = strategy;
        defaultSkin = false;
    }

    public synchronized void reset() {
        resources = null;
        packageName = "";
        skinName = "";
        strategy = null;
        defaultSkin = true;
    }

    public boolean isDefaultSkin() {
        return defaultSkin;
    }

    /** The id of resId's counterpart in the skin's resources, or 0. */
    private synchronized int targetId(Context context, int resId) {
        if (defaultSkin) {
            return 0;
        }
        try {
            String name = strategy != null ? strategy.getTargetResourceEntryName(context, skinName, resId) : null;
            if (name == null) {
                name = context.getResources().getResourceEntryName(resId);
            }
            String type = context.getResources().getResourceTypeName(resId);
            return resources.getIdentifier(name, type, packageName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private ColorStateList skinColorStateList(Context context, int resId, boolean single) {
        String value = SkinResourceManager.instance.color(resId);
        if (value != null) {
            try {
                return ColorStateList.valueOf(Color.parseColor(value));
            } catch (IllegalArgumentException ignored) {
            }
        }
        SkinCompatManager.SkinLoaderStrategy loader = strategy;
        if (!defaultSkin && loader != null) {
            ColorStateList list = single ? loader.getColor(context, skinName, resId)
                    : loader.getColorStateList(context, skinName, resId);
            if (list != null) {
                return list;
            }
        }
        synchronized (this) {
            int target = targetId(context, resId);
            if (target != 0) {
                return resources.getColorStateList(target, null);
            }
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    private Drawable skinDrawable(Context context, int resId) {
        String path = SkinResourceManager.instance.drawable(resId);
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        String value = SkinResourceManager.instance.color(resId);
        if (value != null) {
            return new android.graphics.drawable.ColorDrawable(getColor(context, resId));
        }
        SkinCompatManager.SkinLoaderStrategy loader = strategy;
        if (!defaultSkin && loader != null) {
            Drawable drawable = loader.getDrawable(context, skinName, resId);
            if (drawable != null) {
                return drawable;
            }
        }
        synchronized (this) {
            int target = targetId(context, resId);
            if (target != 0) {
                return resources.getDrawable(target, context.getTheme());
            }
        }
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        ColorStateList list = sInstance.skinColorStateList(context, resId, true);
        return list != null ? list.getDefaultColor() : ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return sInstance.skinColorStateList(context, resId, false);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return sInstance.skinDrawable(context, resId);
    }

    public static int color(Context context, int resId) {
        return getColor(context, resId);
    }

    public static int getThemeColor(Context context, int resId) {
        return getColor(context, resId);
    }

    public static int getSkinColor(Context context, int resId) {
        return getColor(context, resId);
    }

    public static int getColorSkin(Context context, int resId) {
        return getColor(context, resId);
    }

    public static int skinResColor(Context context, int resId) {
        return getColor(context, resId);
    }

    public static ColorStateList state(Context context, int resId) {
        return getColorStateList(context, resId);
    }

    public static ColorStateList colorStateList(Context context, int resId) {
        return getColorStateList(context, resId);
    }

    public static Drawable drawable(Context context, int resId) {
        return getDrawable(context, resId);
    }
}
