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
import com.galrifen.ch.logic.InstallManager;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.publish.InstallInfoSource;
import com.galrifen.ch.publish.InstallListener;
import com.galrifen.feature.base.publish.PublishHostLocator;

/**
 * Handles the Google Play install referrer broadcast and hands the referrer to the reader's Google
 * Play cache.
 */
public class GpReferrerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        c.B("GpReferrerBroadcastReceiver", "Received Google play install event >>>>>>");
        Bundle extras = intent.getExtras();
        // Stays empty when the intent has no extras, and is still reported at the end.
        String referrer = "";
        if (extras != null) {
            referrer = extras.getString("referrer");
            c.B("GpReferrerBroadcastReceiver", a.V("Received referrer is = ", referrer));
            InstallInfoSource instance = c.r0(InstallInfoSource.class);
            c.B("InstallManager", "getInstance: " + instance);
            // The cast requires the registered InstallInfoSource to be an InstallManager; any
            // other type throws ClassCastException.
            DefaultInstallInfoReader reader = ((InstallManager) instance).reader;
            c.B("DefaultInstallInfo", "onReceive, gpReferrer" + reader.gpReferrer);
            GpCacheReader gpReferrer = reader.gpReferrer;
            // Nothing is stored, reported or parsed unless a reader exists and the referrer is
            // non-empty.
            if (gpReferrer != null && !TextUtils.isEmpty(referrer)) {
                gpReferrer.received = true;
                c.B("GpReferrer",
                        a.y0("onReceive: referrer: ", referrer, ", isStarted: ").append(gpReferrer.started)
                                .append(", dispatcher: ").append(gpReferrer.dispatcher).append(", parser: ")
                                .append(gpReferrer.parser).toString());
                PublishHostLocator.event("gp_referrer").put("referrer", referrer).report();
                c.U0("key_gp_referrer_info", referrer);
                gpReferrer.parseReferrer(referrer);
                // The listener is notified here only once the reader has started; before that,
                // only the reader's parsed state changes.
                if (gpReferrer.started) {
                    InstallListener dispatcher = gpReferrer.dispatcher;
                    if (dispatcher != null) {
                        InstallInfo parser = gpReferrer.parser;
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
