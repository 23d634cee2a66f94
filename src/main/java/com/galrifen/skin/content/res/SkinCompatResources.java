package com.galrifen.skin.content.res;

import android.content.Context;
import android.content.res.ColorStateList;

public class SkinCompatResources {
    public static int getColor(Context context, int resId) {
        return SkinResources.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return SkinResources.getColorStateList(context, resId);
    }
}
