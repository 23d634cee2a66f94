/*
 * Deprecated boolean lookup in a shared-preferences file whose name is derived once at class load;
 * the application context is taken lazily from AppGlobals on first use.
 */
package com.galrifen.base.sp;

import android.content.Context;

import com.galrifen.bs.AppGlobals;

@Deprecated
public class SpHelper {
  public static Context appContext;

  public static String prefsName;

  static {
    // undo the one-step character shift of the stored name
    char[] chars = "q`wjenbuf`ofx".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i]--;
    }
    prefsName = new String(chars);
  }

  public SpHelper() {
  }

  public static Boolean getBooleanPref(String key, Boolean def) {
    try {
      // The context is filled only once, and only if AppGlobals already has one; otherwise
      // appContext stays null for this call.
      if ((appContext == null) && (AppGlobals.context != null)) {
        appContext = AppGlobals.context.getApplicationContext();
      }
      return SharedPreferencesUtils.getPreferences(appContext, prefsName).getBoolean(key, def);
    } catch (Exception e) {
      e.printStackTrace();
      return def;
    }
  }
}
