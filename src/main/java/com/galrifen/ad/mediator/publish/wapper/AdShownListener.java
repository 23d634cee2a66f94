/*
 * Callback fired when an ad for a placement is shown.
 */
package com.galrifen.ad.mediator.publish.wapper;

public interface AdShownListener {
    void onShown();
}
