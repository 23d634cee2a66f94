/*
 * Runnable that shows a short toast for the stored int on the global app context via CommonUtils.
 */
package com.galrifen.base.utils;

import com.galrifen.bs.AppGlobals;

public final class SetModeTask implements Runnable {
    public final int value;

    public SetModeTask(int value) {
        this.value = value;
    }

    public void run() {
        CommonUtils.showToastShort(AppGlobals.context, value);
    }
}
