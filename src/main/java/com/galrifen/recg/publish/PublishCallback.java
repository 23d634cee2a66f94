/*
 * Hands one boolean outcome to the implementer through onResult.
 */
package com.galrifen.recg.publish;

public interface PublishCallback {
    void onResult(boolean result);
}
