// Stand-in for Huawei's HMS install referrer listener (com.huawei.hms:ads-installreferrer, not served).
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
