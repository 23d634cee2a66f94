/*
 * Handles the install-referrer broadcast. It takes the referrer extra and hands it to the GP cache
 * reader held by the install info service, which saves it. If that reader has already dispatched,
 * its current install info is pushed to its listener again. The final a.Z0 call runs in every
 * case, even when the intent has no extras.
 */
package com.galrifen.ch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.tools.r8.a;
import com.didiglobal.booster.instrument.c;
import com.galrifen.ch.logic.DefaultInstallInfoReader;
import com.galrifen.ch.logic.GpCacheReader;
import com.galrifen.ch.logic.InstallInfoServiceImpl;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.publish.InstallInfoSource;
import com.galrifen.ch.publish.InstallListener;
import com.galrifen.feature.base.publish.PublishHostLocator;

public class GpReferrerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        c.logInfo("GpReferrerBroadcastReceiver", "Received Google play install event >>>>>>");
        Bundle extras = intent.getExtras();
        // Stays empty when the intent has no extras; Bundle.getString returns null when the key is
        // absent, so the value can also be null.
        String referrer = "";
        if (extras != null) {
            referrer = extras.getString("referrer");
            c.logInfo("GpReferrerBroadcastReceiver", "Received referrer is = " + referrer);
            InstallInfoSource instance = c.r0(InstallInfoSource.class);
            c.logInfo("InstallManager", "getInstance: " + instance);
            // The cast requires the registered InstallInfoSource to be an InstallInfoServiceImpl;
            // any other type throws ClassCastException here.
            DefaultInstallInfoReader reader = ((InstallInfoServiceImpl) instance).reader;
            c.logInfo("DefaultInstallInfo", "onReceive, gpReferrer" + reader.gpReferrerReader);
            GpCacheReader gpReferrer = reader.gpReferrerReader;
            // Without a reader, or with an empty referrer, nothing is saved or dispatched.
            if (gpReferrer != null && !TextUtils.isEmpty(referrer)) {
                // pending is set before saving, so it stays true even when no dispatch follows.
                gpReferrer.pending = true;
                c.logInfo("GpReferrer",
                        new StringBuilder().append("onReceive: referrer: ").append(referrer).append(", isStarted: ").append(gpReferrer.dispatched)
                                .append(", dispatcher: ").append(gpReferrer.listener).append(", parser: ")
                                .append(gpReferrer.referrer).toString());
                PublishHostLocator.getHostBuilder("gp_referrer").put("referrer", referrer).build();
                c.putInstallReferrerString("key_gp_referrer_info", referrer);
                // Saving comes before the dispatched check, so any listener call below happens
                // after the save.
                gpReferrer.saveReferrer(referrer);
                // Re-notifies only when dispatched is already true and both the listener and the
                // reader's referrer are non-null.
                if (gpReferrer.dispatched) {
                    InstallListener dispatcher = gpReferrer.listener;
                    if (dispatcher != null) {
                        InstallInfo parser = gpReferrer.referrer;
                        if (parser != null) {
                            dispatcher.onInstallInfo(parser);
                        }
                    }
                }
            }
        }
        a.Z0("get_gp_refere", "referer", referrer);
    }
}
