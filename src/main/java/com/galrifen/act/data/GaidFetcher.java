/*
 * Looks up the advertising id on a background thread, trying three sources in turn: Google Play
 * services' AdvertisingIdClient, then a second lookup, then the Huawei HMS identifier client. A
 * later source runs only while gaid is still empty. An id from the second or third source is
 * reported as a "gd_fetcher" event that carries only the id's hash code. Results reach the
 * listener through TaskExecutor tasks rather than on this thread. Start it with start(), because
 * run throws when it runs on the main looper thread.
 */
package com.galrifen.act.data;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galrifen.base.log.LogPrinter;
import com.galrifen.base.log.VLog;
import com.galrifen.bs.utils.concurrent.TaskExecutor;
import com.galrifen.feature.base.host.HostEnvironment;
import com.galrifen.feature.base.publish.PublishHostLocator;

public class GaidFetcher extends Thread {
    public interface GaidCallback {
        void onGaid(String gaid);
        void onFailed();
    }

    /**
     * The callback tasks read this when they run, not when the thread starts.
     */
    public GaidCallback listener;

    /**
     * Holds the latest result; the queued callbacks read this field.
     */
    public String gaid;

    public static Context getContext() {
        return com.didiglobal.booster.instrument.c.r0(HostEnvironment.class).getContext();
    }

    public void setListener(GaidCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        String val = null;
        Context context = getContext();
        String gid = null;
        // Blocking id lookups are refused on the main thread.
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new IllegalThreadStateException("Can not be called in main thread!");
        } else {
            AdvertisingIdClient.Info info = null;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
                ((LogPrinter) VLog.logger).log(5, e, "AdvertisingUtil get gaid exception", new Object[0]);
            }
            if (info != null) {
                gid = info.getId();
                VLog.info("AdvertisingUtil: gaid - %s", gid);
            }
        }
        gaid = gid;
        if (TextUtils.isEmpty(gaid)) {
            Context context1 = getContext();
            String binderGaid = null;
            try {
                binderGaid = com.google.android.material.internal.c.getAdvertisingIdInfo(context1).id;
                VLog.info("gaid", "getGaid -- 2 --" + binderGaid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gaid = binderGaid;
            if (!TextUtils.isEmpty(gaid)) {
                // The event records only the hash of the id, never the id itself.
                PublishHostLocator.getHostBuilder("gd_fetcher")
                        .put("from", "binder")
                        .put("val", String.valueOf(gaid.hashCode()))
                        .build();
            }
        }

        if (TextUtils.isEmpty(gaid)) {
            Context context2 = getContext();
            if(Looper.myLooper() == Looper.getMainLooper()){
                throw new IllegalThreadStateException("Can not be called in main thread!");
            } else {
                com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info = null;
                try {
                    info = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context2);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((LogPrinter) VLog.logger).log(5, e, "AdvertisingUtil get gaid exception", new Object[0]);
                }
                if (info != null) {
                    val = info.getId();
                    VLog.info("AdvertisingUtil: gaid - %s", val);
                }
            }
            gaid = val;
            if (!TextUtils.isEmpty(gaid)) {
                PublishHostLocator.getHostBuilder("gd_fetcher")
                        .put("from", "huawei_client")
                        .put("val", String.valueOf(gaid.hashCode()))
                        .build();
            }
        }

        // When every source comes up empty, onFailed is queued, and the onGaid task below is
        // queued as well with that empty value.
        if (TextUtils.isEmpty(gaid)) {
            TaskExecutor.execute(2, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        }

        TaskExecutor.execute(2, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGaid(gaid);
                }
            }
        });
    }
}
