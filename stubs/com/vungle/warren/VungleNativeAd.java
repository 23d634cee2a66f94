// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): a load answers one plain ad.
package com.vungle.warren;

import android.view.View;

public abstract class VungleNativeAd {
    public abstract View renderNativeView();

    public abstract void setAdVisibility(boolean visible);

    public abstract void finishDisplayingAd();
}
