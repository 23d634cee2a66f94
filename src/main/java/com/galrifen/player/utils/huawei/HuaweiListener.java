/*
 * Declares hooks for setup with a Context, pausing, and switching automatic launch.
 */
package com.galrifen.player.utils.huawei;

import android.content.Context;

public interface HuaweiListener {
    void initialize(Context context);

    void onPaused(Context context);

    void setAutoLaunch(boolean enabled);
}
