package com.galrifen.base.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesProvider {

    public static SharedPreferences get(Context context, String name) {
        return SharedPreferencesUtils.getSharedPreferences(context, name);
    }
}
