package com.galrifen.base.sp;

import com.galrifen.bs.CommonEnv;

public class VMPreferencesUtils {

    public static boolean getBoolean(String key, boolean def) {
        return SharedPreferencesUtils.getSharedPreferences(CommonEnv.getContext(), "vm_preferences").getBoolean(key, def);
    }
}
