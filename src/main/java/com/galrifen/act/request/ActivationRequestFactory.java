/*
 * Builds the request settings for the three activation calls, chosen by request code 50000, 50001
 * or 50002. Host and paths are read from the PublishConfig held by ActivationManager, so that
 * config must be set before any build. Every built request uses the same method value, no signing,
 * a cache policy from CommonUtils, and a RetryCallback around the caller's callback.
 */
package com.galrifen.act.request;

import com.galrifen.act.logic.ActivationManager;
import com.galrifen.act.publish.config.PublishConfig;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.network.okhttp.BaseCachedRequest;
import com.galrifen.nw.utils.RetryCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活请求信息工厂类
 */
public class ActivationRequestFactory {

    /**
     * requestCode selects both the parameter map and the path; the two switches must list the same
     * codes to stay paired.
     */
    static public CachedRequest.RequestConfig buildRequest(int requestCode, Map<String, String> params, BaseCachedRequest.ResponseCallback outCallback) {
        final PublishConfig config = ActivationManager.getInstance().config;
        Map<String, String> localParams = null;
        // Each known code gets a map from c.newParams tagged with that same code through
        // c.putCode; any other code gets an empty HashMap.
        switch (requestCode) {
            case 50000:
                localParams = com.google.android.material.internal.c.newParams();
                com.google.android.material.internal.c.putCode(localParams, 50000);
                break;
            case 50001:
                localParams = com.google.android.material.internal.c.newParams();
                com.google.android.material.internal.c.putCode(localParams, 50001);
                break;
            case 50002:
                localParams = com.google.android.material.internal.c.newParams();
                com.google.android.material.internal.c.putCode(localParams, 50002);
                break;
            default:
                localParams = new HashMap<>();
                break;
        }

        CachedRequest.RequestConfig requestConfig = new CachedRequest.RequestConfig();
        requestConfig.host = config.baseUrl;
        final String path;
        // Example: code 50001 pairs host config.baseUrl with path config.secondaryDidUrl, while an
        // unknown code keeps the host but gets an empty path.
        switch (requestCode) {
            case 50000:
                path = config.didUrl;
                break;
            case 50001:
                path = config.secondaryDidUrl;
                break;
            case 50002:
                path = config.signinUrl;
                break;
            default:
                path = "";
                break;
        }
        requestConfig.path = path;
        requestConfig.method = 2;
        requestConfig.params = localParams;
        // 重试3次
        requestConfig.callback = new RetryCallback(3, outCallback);
        requestConfig.sign = false;
        requestConfig.cachePolicy = CommonUtils.createHttpClientConfig();
        return requestConfig;
    }
}
