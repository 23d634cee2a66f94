// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.net.request;

import java.io.IOException;

import app.sdk.core.okgo.callback.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody<T> extends RequestBody {
    private final RequestBody body;

    public ProgressRequestBody(RequestBody body, Callback<T> callback) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
