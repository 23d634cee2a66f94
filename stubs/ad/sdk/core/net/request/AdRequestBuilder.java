// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package ad.sdk.core.net.request;

import java.util.List;
import java.util.Map;

import app.net.request.BaseRequest;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A form POST of the request's params. */
public class AdRequestBuilder<T> extends BaseRequest<T, AdRequestBuilder<T>> {
    public AdRequestBuilder(String url) {
        super(url);
    }

    @Override
    public RequestBody buildRequestBody() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.paramsMap.entrySet()) {
            for (String v : e.getValue()) form.add(e.getKey(), v);
        }
        return form.build();
    }

    @Override
    public Request wrapRequest(RequestBody requestBody) {
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        for (Map.Entry<String, String> h : headers.headersMap.entrySet()) builder.header(h.getKey(), h.getValue());
        return builder.build();
    }
}
