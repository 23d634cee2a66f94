package com.galrifen.base.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrifen.bs.CommonEnv;

public class SharedPreferencesUtils {

    private static final String DEFAULT_NAME = "default_sp";

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return getSharedPreferences(context, name);
    }

    private static SharedPreferences defaults() {
        return getSharedPreferences(CommonEnv.getContext(), DEFAULT_NAME);
    }

    public static long getLong2(String key) {
        return defaults().getLong(key, 0L);
    }

    public static void putLong2(String key, long value) {
        defaults().edit().putLong(key, value).apply();
    }

    public static String getString2(String key) {
        return defaults().getString(key, "");
    }

    public static void putString2(String key, String value) {
        defaults().edit().putString(key, value).apply();
    }
}
