/*
 * Reads the Huawei install referrer through the HMS InstallReferrerClient, following the same flow
 * as the Google Play reader, and caches it under the hu_* keys with install code 60004.
 * setListener calls onStart, which connects with this object as callback. The setup callback posts
 * a HuaweiReferrerTask to TaskExecutor, and the task calls dispatchResponse. handleResponseCode
 * fetches details only on code 0 and closes the connection. handleReferrerDetails persists,
 * stores, publishes and notifies. loadCache restores the last referrer at construction time.
 */
package com.galrifen.ch.logic;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;
import com.huawei.hms.ads.installreferrer.api.ReferrerDetails;
import com.galrifen.bs.utils.concurrent.TaskExecutor;
import com.galrifen.ch.entity.GpReferrerEntity;
import com.galrifen.ch.host.InstallConfig;
import com.galrifen.feature.base.publish.PublishHostLocator;

public class HuaweiInstallReferrer extends BaseInstallReader implements InstallReferrerStateListener {
    public InstallReferrerClient referrerClient;

    /**
     * Only code 0 attempts a read; codes 1 and 2 and any others are logged with different messages
     * and then pass null details along.
     */
    private void handleResponseCode(int responseCode) {
        ReferrerDetails referrerDetails = null;
        if (responseCode == 0) {
            try {
                com.didiglobal.booster.instrument.c.logDebug("HuaweiInstallReferrer", "InstallReferrer connected");
                // A failure here leaves referrerDetails null, which turns the handling below into
                // a no-op.
                referrerDetails = this.referrerClient.getInstallReferrer();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // The connection is ended after the read attempt whether or not it succeeded.
                this.referrerClient.endConnection();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (responseCode != 1) {
            if (responseCode == 2) {
                com.didiglobal.booster.instrument.c.logWarn("HuaweiInstallReferrer", "InstallReferrer not supported-2", new Object[0]);
            } else {
                com.didiglobal.booster.instrument.c.logWarn("HuaweiInstallReferrer", "responseCode not found.", new Object[0]);
            }
        } else {
            com.didiglobal.booster.instrument.c.logWarn("HuaweiInstallReferrer", "InstallReferrer not supported-1");
        }
        handleReferrerDetails(responseCode, referrerDetails);
    }

    /**
     * Unlike the GP reader, this body has no try block, so an exception from any step here escapes
     * to the caller, the task's run. In that case the listener is not notified.
     */
    public final void handleReferrerDetails(int responseCode, @Nullable ReferrerDetails referrerDetails) {
        String str;
        if (referrerDetails != null) {
            if (referrerDetails.getInstallReferrer() != null) {
                com.didiglobal.booster.instrument.c.logDebug("HuaweiInstallReferrer", "InstallReferrer: %s, referer click time: %d, referer install time: %d", referrerDetails.getInstallReferrer(), referrerDetails.getReferrerClickTimestampSeconds(), referrerDetails.getInstallBeginTimestampSeconds());
            }
            // The HMS API reports seconds; multiplying by 1000 gives milliseconds, e.g. 12 s
            // becomes 12,000 ms.
            long referrerClickTimestampSeconds = referrerDetails.getReferrerClickTimestampSeconds() * 1000;
            long installBeginTimestampSeconds = referrerDetails.getInstallBeginTimestampSeconds() * 1000;
            GpReferrerEntity gpReferrerEntity = new GpReferrerEntity(responseCode, referrerDetails.getInstallReferrer(), referrerClickTimestampSeconds, installBeginTimestampSeconds);
            // The hu_ prefix keeps these values apart from the GP reader's k_ keys in the same
            // preference store.
            com.didiglobal.booster.instrument.c.putInstallReferrerInt("hu_response_code", responseCode);
            com.didiglobal.booster.instrument.c.putInstallReferrerString("hu_referrer", referrerDetails.getInstallReferrer());
            com.didiglobal.booster.instrument.c.putInstallReferrerLong("hu_click_time", referrerClickTimestampSeconds);
            com.didiglobal.booster.instrument.c.putInstallReferrerLong("hu_install_time", installBeginTimestampSeconds);
            saveReferrer(referrerDetails.getInstallReferrer());
            str = "install_referrer";
            PublishHostLocator.getHostBuilder(str).put("referrer", referrerDetails.getInstallReferrer()).build();
            // The listener is called only when a referrer is held. A null referrer text with no
            // cached value leaves this.referrer null.
            if (this.listener != null && this.referrer != null) {
                this.listener.onInstallInfo(this.referrer);
            }
        }
    }

    @Override
    public int getInstallCode() {
        return 60004;
    }

    @Override
    public void loadCache() {
        // This runs from the base constructor and restores the last saved Huawei referrer, if one
        // was saved.
        String cachedReferrer = com.didiglobal.booster.instrument.c.getInstallReferrerString("hu_referrer", "");
        if (!TextUtils.isEmpty(cachedReferrer)) {
            saveReferrer(cachedReferrer);
            com.didiglobal.booster.instrument.c.loadInstallReferrerPrefs();
            // Missing values fall back to response code 4 and times of 0.
            new GpReferrerEntity(com.didiglobal.booster.instrument.c.installReferrerPrefs.getInt("hu_response_code", 4), com.didiglobal.booster.instrument.c.getInstallReferrerString("hu_referrer", ""), com.didiglobal.booster.instrument.c.getInstallReferrerLong("hu_click_time", 0L), com.didiglobal.booster.instrument.c.getInstallReferrerLong("hu_install_time", 0L));
        }
    }

    @Override
    public void onStart() {
        // The client is created once and reused by later onStart calls.
        if (this.referrerClient == null) {
            this.referrerClient = InstallReferrerClient.newBuilder(com.didiglobal.booster.instrument.c.r0(InstallConfig.class).getContext()).build();
        }
        try {
            this.referrerClient.startConnection(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dispatchResponse(int responseCode) {
        handleResponseCode(responseCode);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        com.didiglobal.booster.instrument.c.logDebug("HuaweiInstallReferrer", "Install Referrer service disconnected");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // The response code is handed to TaskExecutor inside a HuaweiReferrerTask, whose run calls
        // dispatchResponse.
        TaskExecutor.execute(new HuaweiReferrerTask(this, responseCode));
    }
}
