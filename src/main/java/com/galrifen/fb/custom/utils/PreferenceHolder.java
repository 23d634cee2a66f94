/*
 * Holds one shared SharedPreferences in a public static field, null until assigned.
 */
package com.galrifen.fb.custom.utils;

import android.content.SharedPreferences;

public final class PreferenceHolder {

    public static SharedPreferences preferences;
}
