/*
 * Callback for typed progress values and for string messages.
 */
package com.galrifen.bpl.common.listener;

public interface ProgressListener {
  void onProgress(int progressType, long value, int extra);

  void onMessage(String msgType);
}
