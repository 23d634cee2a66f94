package com.galrifen.bpl.utils;

import com.galrifen.base.sp.VMPreferencesUtils;

/** The player's decoder choice. */
public final class DecodeUtils {

    /** True when the user's "hardware decoder" setting is on (the default). */
    public static boolean isHardwareDecode() {
        return VMPreferencesUtils.getBoolean("is_hw_decoder", true);
    }
}
