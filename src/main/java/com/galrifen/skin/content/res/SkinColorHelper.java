package com.galrifen.skin.content.res;

import android.content.Context;

public class SkinColorHelper {
    public static int getColor(Context context, int resId) {
        return SkinResources.getColor(context, resId);
    }
}
