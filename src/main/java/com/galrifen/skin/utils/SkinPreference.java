package com.galrifen.skin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The persisted skin name ("skin-name") and loader strategy ("skin-strategy").
 */
public class SkinPreference {
    private static SkinPreference instance;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    private SkinPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("skin-meta-data", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (SkinPreference.class) {
                if (instance == null) {
                    instance = new SkinPreference(context);
                }
            }
        }
    }

    public static SkinPreference getInstance() {
        return instance;
    }

    public String getSkinName() {
        return preferences.getString("skin-name", "");
    }

    public void setSkinName(String skinName) {
        editor.putString("skin-name", skinName).apply();
    }

    public void setSkinStrategy(int strategy) {
        editor.putInt("skin-strategy", strategy).apply();
    }
}
