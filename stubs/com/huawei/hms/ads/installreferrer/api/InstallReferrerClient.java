// Stand-in for Huawei's HMS install referrer client (com.huawei.hms:ads-installreferrer, not served): the service is never available.
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** Answers SERVICE_UNAVAILABLE (1): there is no Huawei referrer service on this device. */
    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(1);
    }

    public ReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Huawei install referrer not available");
    }

    public void endConnection() {
    }
}
