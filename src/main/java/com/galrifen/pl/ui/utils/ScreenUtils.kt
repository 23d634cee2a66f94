package com.galrifen.pl.ui.utils

import android.content.res.Resources

object ScreenUtils {
    /** The system's brightness setting maximum (255 unless the platform says otherwise). */
    @JvmStatic
    fun getMaxBrightness(): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android")
        return if (id > 0) res.getInteger(id) else 255
    }
}
