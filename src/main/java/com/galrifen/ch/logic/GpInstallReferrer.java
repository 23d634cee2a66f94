/*
 * Reads the Google Play install referrer through InstallReferrerClient and caches it under the k_*
 * preference keys. setListener leads to onStart, which builds the client and starts a connection
 * with this object as callback. onInstallReferrerSetupFinished posts a GpReferrerTask to
 * TaskExecutor, and the task calls dispatchResponse. handleResponseCode then fetches the details
 * on success and closes the connection. handleReferrerDetails persists the values, stores the
 * parsed referrer, publishes it and notifies the listener. loadCache restores the last referrer at
 * construction time, so getInstallInfo can answer before the service replies.
 */
package com.galrifen.ch.logic;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.galrifen.bs.utils.concurrent.TaskExecutor;
import com.galrifen.ch.entity.GpReferrerEntity;
import com.galrifen.ch.host.InstallConfig;
import com.galrifen.feature.base.publish.PublishHostLocator;

public class GpInstallReferrer extends BaseInstallReader implements InstallReferrerStateListener {
    public InstallReferrerClient referrerClient;

    /**
     * 0, 1 and 2 are the Play library's OK, service-unavailable and feature-not-supported codes.
     * Only 0 makes an attempt to read details.
     */
    private void handleResponseCode(int responseCode) {
        ReferrerDetails referrerDetails = null;
        if (responseCode == 0) {
            try {
                com.didiglobal.booster.instrument.c.logDebug("GpInstallReferrer", "InstallReferrer connected");
                // If this throws, referrerDetails stays null, so handleReferrerDetails below does
                // nothing.
                referrerDetails = this.referrerClient.getInstallReferrer();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // The connection is closed after the read attempt, whether that attempt failed or
                // not.
                this.referrerClient.endConnection();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (responseCode != 1) {
            if (responseCode == 2) {
                com.didiglobal.booster.instrument.c.logWarn("GpInstallReferrer", "InstallReferrer not supported-2", new Object[0]);
            } else {
                com.didiglobal.booster.instrument.c.logWarn("GpInstallReferrer", "responseCode not found.", new Object[0]);
            }
        } else {
            com.didiglobal.booster.instrument.c.logWarn("GpInstallReferrer", "InstallReferrer not supported-1");
        }
        // This call is made for every code, but for any code other than a successful 0 it receives
        // null and returns without effect.
        handleReferrerDetails(responseCode, referrerDetails);
    }

    /**
     * With null details nothing is stored and the listener is not called.
     */
    public final void handleReferrerDetails(int responseCode, @Nullable ReferrerDetails referrerDetails) {
        String str;
        if (referrerDetails != null) {
            try {
                if (referrerDetails.getInstallReferrer() != null) {
                    com.didiglobal.booster.instrument.c.logDebug("GpInstallReferrer", "InstallReferrer: %s, referer click time: %d, referer install time: %d", referrerDetails.getInstallReferrer(), referrerDetails.getReferrerClickTimestampSeconds(), referrerDetails.getInstallBeginTimestampSeconds());
                }
                // The API reports seconds; multiplying by 1000 gives milliseconds, e.g.
                // 1,700,000,000 s becomes 1,700,000,000,000 ms.
                long referrerClickTimestampSeconds = referrerDetails.getReferrerClickTimestampSeconds() * 1000;
                long installBeginTimestampSeconds = referrerDetails.getInstallBeginTimestampSeconds() * 1000;
                GpReferrerEntity gpReferrerEntity = new GpReferrerEntity(responseCode, referrerDetails.getInstallReferrer(), referrerClickTimestampSeconds, installBeginTimestampSeconds);
                // These four keys are the ones loadCache reads back on the next construction.
                com.didiglobal.booster.instrument.c.putInstallReferrerInt("k_response_code", responseCode);
                com.didiglobal.booster.instrument.c.putInstallReferrerString("k_referrer", referrerDetails.getInstallReferrer());
                com.didiglobal.booster.instrument.c.putInstallReferrerLong("k_click_time", referrerClickTimestampSeconds);
                com.didiglobal.booster.instrument.c.putInstallReferrerLong("k_install_time", installBeginTimestampSeconds);
                // The listener notification below is skipped when this.referrer is still null, for
                // example when the referrer text was null and no cache existed.
                saveReferrer(referrerDetails.getInstallReferrer());
                str = "install_referrer";
                PublishHostLocator.getHostBuilder(str).put("referrer", referrerDetails.getInstallReferrer()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.listener != null && this.referrer != null) {
                this.listener.onInstallInfo(this.referrer);
            }
        }
    }

    @Override
    public int getInstallCode() {
        return 60003;
    }

    @Override
    public void loadCache() {
        // This runs from the base constructor, before referrerClient is set, and only restores
        // state from preferences.
        String cachedReferrer = com.didiglobal.booster.instrument.c.getInstallReferrerString("k_referrer", "");
        if (!TextUtils.isEmpty(cachedReferrer)) {
            saveReferrer(cachedReferrer);
            com.didiglobal.booster.instrument.c.loadInstallReferrerPrefs();
            // 4 is the default response code used when no code was saved; the default times are 0.
            new GpReferrerEntity(com.didiglobal.booster.instrument.c.installReferrerPrefs.getInt("k_response_code", 4), com.didiglobal.booster.instrument.c.getInstallReferrerString("k_referrer", ""), com.didiglobal.booster.instrument.c.getInstallReferrerLong("k_click_time", 0L), com.didiglobal.booster.instrument.c.getInstallReferrerLong("k_install_time", 0L));
        }
    }

    @Override
    public void onStart() {
        // The client is built once and reused, so a later onStart only starts a new connection.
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
        com.didiglobal.booster.instrument.c.logDebug("GpInstallReferrer", "Install Referrer service disconnected");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // The response code is handed to TaskExecutor wrapped in a GpReferrerTask, and the task's
        // run calls dispatchResponse.
        TaskExecutor.execute(new GpReferrerTask(this, responseCode));
    }
}
