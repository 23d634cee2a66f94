/*
 * Reports a cast command's outcome: an error with a nullable status code, or success with a
 * session id.
 */
package com.galrifen.tv.listener;

import android.os.Bundle;

public interface PlayCallback {
    void onError(String message, Integer rpcStatusCode, Bundle extras);

    void onSuccess(String sessionId, Bundle extras);
}
