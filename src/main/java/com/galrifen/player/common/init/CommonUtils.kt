package com.galrifen.player.common.init

import android.os.Build

object CommonUtils {
    fun isAndroidQOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
