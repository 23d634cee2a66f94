/*
 * Runnable that shows a long toast for the stored int on the global app context via CommonUtils.
 */
package com.galrifen.base.utils;

import com.galrifen.bs.AppGlobals;

public final class SetLevelTask implements Runnable {
  public final int value;

  public SetLevelTask(int value) {
    this.value = value;
  }

  public void run() {
    CommonUtils.showToastLong(AppGlobals.context, value);
  }
}
