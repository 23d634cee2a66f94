/*
 * Runnable that shows a toast with the stored text on the global app context via CommonUtils.
 */
package com.galrifen.base.utils;

import com.galrifen.bs.AppGlobals;

public final class SetTagTask implements Runnable {
    public final String tag;

    public SetTagTask(String tag) {
        this.tag = tag;
    }

    public void run() {
        CommonUtils.showToastText(AppGlobals.context, tag);
    }
}
