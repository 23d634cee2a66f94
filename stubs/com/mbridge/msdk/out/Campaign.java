// Stands in for the Mintegral (MBridge) SDK 16.x (com.mbridge.msdk.oversea; no registry serves it): a load answers one plain ad.
package com.mbridge.msdk.out;

public abstract class Campaign {
    public abstract int getAdchoiceSizeWidth();

    public abstract int getAdchoiceSizeHeight();

    public abstract String getIconUrl();

    public abstract String getAppName();

    public abstract String getAppDesc();

    public abstract String getAdCall();
}
