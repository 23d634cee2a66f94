package com.galrifen.network.okhttp;

import com.galrifen.bs.utils.concurrent.HandlerUtils;
import com.galrifen.nw.NetworkParams;
import com.galrifen.nw.publish.config.NetLogHelper;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.a0;
import okhttp3.f;
import okhttp3.p;

/**
 * Keeps one CallTiming per call, keyed by the call object, from c until the delayed report removes
 * it.
 */
public class TimingEventListener extends p {

    public static volatile TimingEventListener instance;
    public ConcurrentHashMap<f, CallTiming> timings;
    /**
     * Returns this same listener for every call, so all timings share one map.
     */
    public p.b eventListenerFactory = new p.b() {
        @Override
        public p a(f call) {
            return TimingEventListener.this;
        }
    };

    public TimingEventListener() {
        timings = new ConcurrentHashMap<>();
    }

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
    public void a(f call) {
        // Only calls started through c have an entry; any other call is ignored here.
        CallTiming timing = timings.get(call);
        if (timing != null) {
            timing.endTime = System.currentTimeMillis();
            reportDelayed(call);
        }
        NetworkParams.getInstance();
    }

    @Override
    public void b(f call, IOException ioe) {
        CallTiming timing = timings.get(call);
        if (timing != null) {
            timing.endTime = System.currentTimeMillis();
            timing.failed = true;
            reportDelayed(call);
        }
        NetworkParams.getInstance();
    }

    @Override
    public void c(f call) {
        // The start time is taken in the CallTiming constructor; a repeat c for the same call
        // replaces the earlier entry.
        CallTiming timing = new CallTiming();
        timings.put(call, timing);
        NetworkParams.getInstance();
    }

    public String getRequestUrl(f call) {
        String url = "";
        if (call != null) {
            // Precondition: a non-null call must be an a0, or this cast throws ClassCastException.
            a0 call1 = (a0) call;
            if (call1.request() != null && call1.request().e() != null) {
                url = call1.request().e().f();
            }
        }
        return url;
    }

    public void setFromCache(f call, boolean fromCache) {
        CallTiming timing = timings.get(call);
        if (timing != null) {
            timing.fromCache = fromCache;
        }
        NetworkParams.getInstance();
    }

    public final void reportDelayed(final f call) {

        // A setFromCache made within the 100 ms delay still shows in the report. remove() means an
        // entry is reported at most once, even if both a and b schedule it.
        HandlerUtils.getHandler().postDelayed(() -> {

            CallTiming t = timings.remove(call);
            if (t == null) {
                return;
            }
            Integer sharedValue = NetLogHelper.sharedValue;
            NetLogHelper helper = NetLogHelper.Holder.INSTANCE;
            // Duration is clamped at zero, e.g. start 1000 and end 990 give 0, not -10.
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
