/*
 * Callback for failures, taking the Throwable and an optional tag that may be null.
 */
package com.galrifen.nw.publish.config;

import androidx.annotation.Nullable;

public interface ErrorCallback {
  void onError(Throwable error, @Nullable String tag);
}
