package com.galrifen.bpl.local.exo;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.s0;
import com.google.android.exoplayer2.source.a0;
import com.google.android.exoplayer2.source.z;
import com.google.android.exoplayer2.upstream.c0;
import com.google.android.exoplayer2.upstream.y;
import com.google.android.exoplayer2.v0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one child source and keeps the last period it created, so a, d and isSeekable can inspect
 * it. Until k has run, they do nothing or return null or 0.
 */
@Deprecated
public final class LegacyMediaSource extends com.google.android.exoplayer2.source.n {

    public final a0 childSource;
    public com.google.android.exoplayer2.source.u mediaPeriod;

    public LegacyMediaSource(Uri uri, com.google.android.exoplayer2.upstream.o.a dataSourceFactory,
                             com.google.android.exoplayer2.extractor.m extractorsFactory,
                             y loadErrorHandlingPolicy, String customCacheKey,
                             int continueLoadingCheckIntervalBytes, Object tag, LegacyMediaSource$Listener listener) {
        childSource = new a0(uri,
                dataSourceFactory, extractorsFactory, com.google.android.exoplayer2.drm.c.a_10, loadErrorHandlingPolicy, null,
                continueLoadingCheckIntervalBytes, null);
    }

    @Override
    public void a() {
        if (mediaPeriod != null && mediaPeriod instanceof z) {
            z sourceMediaPeriod = (z) mediaPeriod;
            z.b loader = sourceMediaPeriod.n;
            if (loader != null) {
                // wake up whatever waits on the loader's lock
                synchronized (loader.f) {
                    loader.f.notifyAll();
                }
            }
        }
    }

    @Override
    public String d(long seekPoint) {
        if (mediaPeriod != null && mediaPeriod instanceof z) {
            z sourceMediaPeriod = (z) mediaPeriod;
            if (sourceMediaPeriod.t != null) {
                // The JSON is built only when t is set and n() is the mkv extractor. It holds the
                // path hash, timeUs, position and durations. A JSONException is printed, and the
                // partly filled object is still returned.
                if (sourceMediaPeriod.n() instanceof com.google.android.exoplayer2.extractor.mkv.f) {
                    long seekTo = sourceMediaPeriod.e(seekPoint, s0.d);
                    com.google.android.exoplayer2.extractor.r.a seekData = sourceMediaPeriod.t.getSeekPoints(seekTo);
                    JSONObject seekResult = new JSONObject();
                    try {
                        seekResult.put("path", sourceMediaPeriod.d.getPath().hashCode());
                        seekResult.put("timeUs", seekData.a_10.a_10);
                        seekResult.put("position", seekData.a_10.b);
                        seekResult.put("durations", sourceMediaPeriod.I);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return seekResult.toString();
                }
            }
            // This check runs even when t is null, and the extractor's own string is returned
            // unchanged.
            if (sourceMediaPeriod.n() instanceof com.google.android.exoplayer2.extractor.mp4.m) {
                return sourceMediaPeriod.n().e(seekPoint);
            }
        }
        return null;
    }

    @Override
    public void h(com.google.android.exoplayer2.source.u mediaPeriod) {
        // mediaPeriod keeps referring to the released period after this call.
        childSource.h(mediaPeriod);
    }

    @Override
    public int isSeekable() {
        // Returns 1 when the seek map says seekable, otherwise the value of n().i(). It returns 0
        // when there is no period, t is null or n() is null.
        if (mediaPeriod != null && mediaPeriod instanceof z) {
            z sourceMediaPeriod = (z) mediaPeriod;
            if (sourceMediaPeriod.t != null) {
                if (sourceMediaPeriod.t.isSeekable()) {
                    return 1;
                } else {
                    if (sourceMediaPeriod.n() != null) {
                        return sourceMediaPeriod.n().i();
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public com.google.android.exoplayer2.source.u k(com.google.android.exoplayer2.source.w.a id,
                                                    com.google.android.exoplayer2.upstream.r allocator,
                                                    long startPositionUs) {
        mediaPeriod = childSource.k(id, allocator, startPositionUs);
        return mediaPeriod;
    }

    @Override
    public void n(@Nullable c0 mediaTransferListener) {
        h = mediaTransferListener;
        g = new Handler();
        s(null, childSource);
    }

    @Override
    public void r(@Nullable Object id, com.google.android.exoplayer2.source.w mediaSource, v0 timeline) {
        // Every timeline from the child is passed on unchanged.
        o(timeline);
    }
}
