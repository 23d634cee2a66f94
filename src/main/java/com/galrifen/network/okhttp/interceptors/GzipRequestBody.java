/*
 * Request body that gzip-compresses the wrapped body as it is written, keeping the wrapped body's
 * content type.
 */
package com.galrifen.network.okhttp.interceptors;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestBody extends RequestBody {
    public final RequestBody body;

    public GzipRequestBody(GzipRequestInterceptor hooks, RequestBody requestBody) {
        body = requestBody;
    }

    @Override
    public long contentLength() {
        // A length of -1 tells OkHttp the size is unknown, so no fixed Content-Length is sent.
        return -1; // We don't know the compressed length in advance!
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        GzipSink compressingSink = new GzipSink(sink);
        BufferedSink gzipSink = Okio.buffer(compressingSink);
        body.writeTo(gzipSink);
        // Closing writes the gzip trailer, and it also closes the sink passed in.
        gzipSink.close();
    }
}
