// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): never fills.
package com.vungle.warren;

import android.content.Context;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    VungleBanner(Context context) {
        super(context);
    }
}
