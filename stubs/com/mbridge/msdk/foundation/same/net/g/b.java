// Stands in for the Mintegral (MBridge) SDK 16.x (com.mbridge.msdk.oversea; no registry serves it): a load answers one plain ad.
package com.mbridge.msdk.foundation.same.net.g;

import android.content.Context;

/** The SDK's internal request base that the shipped com.mbridge.msdk.a.a extends. */
public class b {
    public b(Context context) {
    }
}
