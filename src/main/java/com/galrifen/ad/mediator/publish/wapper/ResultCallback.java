/*
 * Receives whether a prepare or load request succeeded.
 */
package com.galrifen.ad.mediator.publish.wapper;

public interface ResultCallback {
    void onResult(boolean isSuccess);
}
