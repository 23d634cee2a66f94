// Stand-in for Huawei's HMS ads identifier (com.huawei.hms:ads-identifier, not served): no identifier is available.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Huawei advertising id not available");
    }

    public static class Info {
        public String getId() {
            return null;
        }
    }
}
