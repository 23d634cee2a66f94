/*
 * Holds one cached response body with its etag, server date, expiry times and headers; toString
 * prints the data length instead of the bytes.
 */
package com.galrifen.nw.okhttp.chache;

import java.util.Collections;
import java.util.Map;

public class CacheEntry {

    //Cache Data
    public byte[] data;
    public String etag;
    public long serverDate;
    /**
     * CacheManager.put stores absolute expiry times here (now plus timeout), not durations.
     */
    public long ttl;
    public long softTtl;
    public long size;
    public Map<String, String> responseHeaders = Collections.emptyMap();

    @Override
    public String toString() {
        return "Entry{" +
                "data length=" + (data == null ? null : data.length) +
                ", etag='" + etag + '\'' +
                ", serverDate=" + serverDate +
                ", ttl=" + ttl +
                ", softTtl=" + softTtl +
                ", responseHeaders=" + responseHeaders +
                '}';
    }
}
