/*
 * Install info backed by Kochava attribution. setListener configures the Tracker and schedules two
 * paths into parseAttribution: one for attribution updates and one that fetches the current
 * attribution. parseAttribution reads campaign and site data from first-install attribution JSON,
 * and saveAttribution stores the results and notifies the listener. When their fields are empty,
 * the getters for channel, sub-channel and referrer fall back to the stored copies, so the values
 * outlive the instance. The fields are written from tasks passed to TaskExecutor.
 */
package com.galrifen.ch2.logic;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.c;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.galrifen.bs.AppGlobals;
import com.galrifen.bs.utils.concurrent.TaskExecutor;
import com.galrifen.ch.host.KochavaHost;
import com.galrifen.ch.logic.info.AbstractInstallInfo;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.publish.InstallListener;
import com.galrifen.feature.base.publish.PublishHostLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class KochavaInstallInfo extends AbstractInstallInfo implements KochavaHost {
    public InstallListener listener;
    public String channel;
    public String subChannel;
    public String referrer;
    public String appGuid;

    public KochavaInstallInfo(String appGuid) {
        this.appGuid = appGuid;
    }

    @Override
    public void setListener(InstallListener listener) {
        this.listener = listener;
        // Tracker setup is tied to setting the listener, so each call to setListener configures
        // the tracker again.
        initTracker();
    }

    @Override
    public String getChannel() {
        // An empty field is replaced by what c.getInstallReferrerString returns for
        // key_kochaca_channel, and that value is kept for later calls.
        if (TextUtils.isEmpty(channel)) {
            channel = c.getInstallReferrerString("key_kochaca_channel", "");
        }
        return channel;
    }

    @Override
    public InstallInfo getInstallInfo() {
        return this;
    }

    @Override
    public int getInstallCode() {
        return 60006;
    }

    @Override
    public String getSubChannel() {
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = c.getInstallReferrerString("key_kochaca_sub_channel", "");
        }
        return subChannel;
    }

    public final void initTracker() {
        System.currentTimeMillis();
        Tracker.configure(new Tracker.Configuration(AppGlobals.context).setAppGuid(appGuid).setAttributionUpdateListener(new AttributionUpdateListener() {
            @Override
            public void onAttributionUpdated(String attribution) {
                // The update's text is stored before scheduling, so parseAttribution reads
                // whichever referrer is current when the task runs.
                referrer = attribution;
                TaskExecutor.execute(2, new Runnable() {
                    @Override
                    public void run() {
                        parseAttribution();
                    }
                });
            }
        }));
        // Runs independently of the update callback, so parseAttribution can run twice for the
        // same attribution, and saveAttribution then stores the same values again.
        TaskExecutor.execute(2, new Runnable() {
            @Override
            public void run() {
                referrer = Tracker.getAttribution();
                parseAttribution();
            }
        });
    }

    public final void saveAttribution(String info, String channel, String subChannel) {
        PublishHostLocator.getHostBuilder("cha_kochava").put("referrer", info).put("act", "dispatch").put("sub_channel", subChannel)
                .put("channel", channel).build();
        c.putInstallReferrerString("key_kochava_attribution", info);
        c.putInstallReferrerString("key_kochaca_channel", channel);
        c.putInstallReferrerString("key_kochaca_sub_channel", subChannel);
        // The values are stored either way, but the listener is told only when the attribution
        // text is non-empty.
        if (listener != null && !TextUtils.isEmpty(info)) {
            listener.onInstallInfo(this);
        }
    }

    @Override
    public String getReferrer() {
        if (TextUtils.isEmpty(referrer)) {
            referrer = c.getInstallReferrerString("key_kochava_attribution", "");
        }
        return referrer;
    }

    public void parseAttribution() {
        // Text that is not a JSON object ends in the ignored JSONException and leaves channel and
        // sub-channel unchanged.
        if (referrer != null && !referrer.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(referrer);
                String attri = jsonObject.optString("attribution", "");
                // Only an attribution entry of exactly false stops parsing; a missing entry reads
                // as an empty string, and parsing continues.
                if ("false".equals(attri)) {
                    return;
                }
                boolean isFirstInstall = jsonObject.optBoolean("is_first_install", false);
                // Only first-install attribution sets channel and sub-channel; otherwise the
                // getters keep returning the stored values.
                if (isFirstInstall) {
                    // Example: an empty campaign with campaign_id 123 gives channel 123.
                    channel = jsonObject.optString("campaign");
                    if (TextUtils.isEmpty(channel)) {
                        channel = jsonObject.optString("campaign_id");
                    }
                    String site = jsonObject.optString("site");
                    if (TextUtils.isEmpty(site)) {
                        site = jsonObject.optString("site_id");
                    }
                    // A non-empty site is parsed as JSON and replaced by its campaign_name; if it
                    // is not JSON, the exception is printed and the raw site string becomes the
                    // sub-channel. Example: site {"campaign_name":"spring"} gives sub-channel
                    // spring.
                    if (TextUtils.isEmpty(site)) {
                        site = "";
                    } else {
                        try {
                            JSONObject siteJson = new JSONObject(site);
                            site = siteJson.optString("campaign_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    subChannel = site;
                    // Without a channel nothing is saved or dispatched, though the fields already
                    // hold the new values.
                    if (!TextUtils.isEmpty(channel)) {
                        saveAttribution(referrer, channel, subChannel == null ? "" : subChannel);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }
}
