// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): a load answers one plain ad.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
