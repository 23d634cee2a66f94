/*
 * Builds a network request that sends one log payload to the host and path from the statistics
 * configuration, and returns the raw response text unparsed. The static factory fills a request
 * config, reuses one shared client, adds the common parameters plus the payload, and wraps the
 * config in this callback class.
 */
package com.galrifen.st.request;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.nw.NetworkParams;
import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.network.okhttp.BaseCachedRequest;
import com.galrifen.network.okhttp.HttpManager;
import com.galrifen.network.okhttp.NetworkClient;
import com.galrifen.nw.publish.JsonCallback;
import com.galrifen.statistics.StatsCore;

import java.util.Map;

public class LogRequest extends JsonCallback {
    /**
     * Shared by every request built here; created lazily from the config of the first request.
     */
    public static NetworkClient client = null;

    public LogRequest(CachedRequest.RequestConfig config) {
        super(config);
    }

    public static LogRequest createLogRequest(String logData, BaseCachedRequest.ResponseCallback<String> callback) {
        CachedRequest.RequestConfig config = new CachedRequest.RequestConfig<>();
        config.flag = true;
        // The client is built only on the first call, so flag settings on later configs do not
        // reach it.
        if (client == null) {
            client = HttpManager.getInstance().createClient(config);
        }
        config.client = client;
        config.host = StatsCore.getConfig().host;
        config.path = StatsCore.getConfig().path;
        config.method = 2;
        config.callback = callback;

        config.sign = false;

        // The payload travels as the "logdata" entry alongside the common network parameters.
        Map<String, String> m = NetworkParams.getCommonParams();
        m.put("logdata", logData);
        config.params = m;
        config.cachePolicy = CommonUtils.createHttpClientConfig();

        return new LogRequest(config);
    }

    @Override
    public Object parseResponse(String response) {
        // The response body is passed through as the plain String, with no JSON parsing.
        return response;
    }
}
