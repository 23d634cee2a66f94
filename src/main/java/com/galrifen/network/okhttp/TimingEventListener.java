/*
 * Measures how long each OkHttp call takes and passes the result to NetLogHelper after a short
 * delay. One shared listener serves every call through eventListenerFactory. callStart stores a
 * CallTiming keyed by the Call in a concurrent map. callEnd and callFailed stamp the end time, and
 * callFailed also marks the failure. setFromCache flags cache hits. reportDelayed removes the
 * entry 100 ms later on the HandlerUtils handler and records the URL, the cache flag, the failure
 * flag and the duration. The end hooks ignore calls that have no stored timing.
 */
package com.galrifen.network.okhttp;

import com.galrifen.bs.utils.concurrent.HandlerUtils;
import com.galrifen.nw.NetworkParams;
import com.galrifen.nw.publish.config.NetLogHelper;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

public class TimingEventListener extends EventListener {

    public static volatile TimingEventListener instance;
    public ConcurrentHashMap<Call, CallTiming> timings;
    /**
     * Returns the same listener for every call, so all calls share the timings map and are kept
     * apart only by their Call key.
     */
    public EventListener.Factory eventListenerFactory = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return TimingEventListener.this;
        }
    };

    public TimingEventListener() {
        timings = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked lazy creation; volatile on instance lets other threads see the fully built
     * object.
     */
    public static TimingEventListener getInstance() {
        if (instance == null) {
            synchronized (TimingEventListener.class) {
                if (instance == null) {
                    instance = new TimingEventListener();
                }
            }
        }
        return instance;
    }

    @Override
    public void callEnd(Call call) {
        CallTiming timing = timings.get(call);
        if (timing != null) {
            timing.endTime = System.currentTimeMillis();
            // The report is deferred, so a cache flag set shortly after the call ends is still
            // included.
            reportDelayed(call);
        }
        NetworkParams.getInstance();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        CallTiming timing = timings.get(call);
        if (timing != null) {
            timing.endTime = System.currentTimeMillis();
            timing.failed = true;
            reportDelayed(call);
        }
        NetworkParams.getInstance();
    }

    @Override
    public void callStart(Call call) {
        CallTiming timing = new CallTiming();
        timings.put(call, timing);
        NetworkParams.getInstance();
    }

    /**
     * Returns an empty string when the call is null or its request has no URL.
     */
    public String getRequestUrl(Call call) {
        String url = "";
        if (call != null) {
            Call call1 = call;
            if (call1.request() != null && call1.request().url() != null) {
                url = call1.request().url().toString();
            }
        }
        return url;
    }

    public void setFromCache(Call call, boolean fromCache) {
        CallTiming timing = timings.get(call);
        if (timing != null) {
            timing.fromCache = fromCache;
        }
        NetworkParams.getInstance();
    }

    public final void reportDelayed(final Call call) {

        HandlerUtils.getHandler().postDelayed(() -> {

            // Removing the entry means each timing is reported at most once; a second scheduled
            // report finds null and stops.
            CallTiming t = timings.remove(call);
            if (t == null) {
                return;
            }
            Integer sharedValue = NetLogHelper.ZERO_VALUE;
            NetLogHelper helper = NetLogHelper.NetLogCounter.helperInstance;
            // Duration is clamped to zero when the end is not after the start, e.g. start 1000 and
            // end 990 give 0.
            helper.recordNetLog(this.getRequestUrl(call), t.fromCache, t.failed, (t.endTime > t.startTime) ? (t.endTime - t.startTime) : 0L);
            NetworkParams.getInstance();

        }, 100L);
    }

    public static class CallTiming {
        public long startTime;
        public long endTime;
        public boolean fromCache;
        public boolean failed;

        public CallTiming() {
            startTime = System.currentTimeMillis();
            fromCache = false;
            failed = false;
        }
    }


}
