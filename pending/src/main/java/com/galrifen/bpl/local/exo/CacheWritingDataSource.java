/*
 * Passes reads through an upstream DataSource and copies each chunk it returns into a DataSink.
 * open resolves the length from upstream and opens the sink with it. read and readAndCache forward
 * bytes and count them down, and close shuts upstream before the sink. Two fields are shared
 * state: opened makes sure the sink is closed only after it was opened, and remainingBytes stops
 * reads once the counted length hits zero.
 */
package com.galrifen.bpl.local.exo;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class CacheWritingDataSource implements DataSource {

    public final DataSource upstream;
    public final DataSink sink;

    /**
     * Set only after sink.open succeeds; close uses it so the sink is closed at most once per
     * open.
     */
    public boolean opened;
    /**
     * Bytes left of the opened range, or C.LENGTH_UNSET when upstream reported no length, in which
     * case it is never decremented.
     */
    public long remainingBytes;

    public CacheWritingDataSource(DataSource upstream, DataSink sink) {
        this.upstream = Objects.requireNonNull(upstream);
        this.sink = sink;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        remainingBytes = upstream.open(dataSpec);
        // An empty range leaves the sink unopened and opened false, so close will not touch the
        // sink.
        if (remainingBytes == 0) {
            return 0;
        }
        // When the request had no length but upstream resolved one, the sink gets the bounded
        // range; e.g. length unset and upstream reporting 5000 gives subrange(0, 5000).
        if (dataSpec.length == C.LENGTH_UNSET && remainingBytes != C.LENGTH_UNSET) {
            dataSpec = dataSpec.subrange(0, remainingBytes);
        }
        opened = true;
        sink.open(dataSpec);
        return remainingBytes;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // With 100 bytes left, reads of 60 and 40 bring the count to 0, and the third call ends
        // here without reading upstream.
        if (remainingBytes == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int bytesRead = upstream.read(buffer, offset, readLength);
        if (bytesRead > 0) {
            sink.write(buffer, offset, bytesRead);
            if (remainingBytes != C.LENGTH_UNSET) {
                remainingBytes -= bytesRead;
            }
        }
        return bytesRead;
    }

    public int readAndCache(byte[] buffer, int offset, int readLength, long cacheBytes) throws IOException {
        if (remainingBytes == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int bytesRead = upstream.read(buffer, offset, readLength);
        if (bytesRead > 0) {
            // 缓存前10MB数据
            if (cacheBytes < 10 * 1024 * 1024) {
                if (upstream instanceof SwitchingDataSource) {
                    boolean pendingFinish = (((SwitchingDataSource) upstream).currentDataSource instanceof SegmentDataSource)
                            && ((SegmentDataSource) ((SwitchingDataSource) upstream).currentDataSource).activeRequest != null
                            && ((SegmentDataSource) ((SwitchingDataSource) upstream).currentDataSource).state == 3;
                    if (pendingFinish && sink instanceof CacheDataSinkX) {
                        ((CacheDataSinkX) sink).finishPending = true;
                    }
                }
                sink.write(buffer, offset, bytesRead);
            }
            // The count drops even when the chunk was not written, so end of input still follows
            // the upstream length.
            if (remainingBytes != C.LENGTH_UNSET) {
                remainingBytes -= bytesRead;
            }
        }
        return bytesRead;
    }

    @Override
    @Nullable
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public String getScheme() {
        if (upstream != null) {
            return upstream.getScheme();
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the sink even if upstream.close throws. opened is cleared
        // first, so a repeated close does not close the sink again.
        try {
            upstream.close();
        } finally {
            if (opened) {
                opened = false;
                sink.close();
            }
        }
    }
}
