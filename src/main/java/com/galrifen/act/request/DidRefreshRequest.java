/*
 * Typed request for code 50001: create builds its settings through ActivationRequestFactory with
 * the caller's callback and passes null as the response type, so getResponseType resolves
 * BaseRequestEntity<DidEntity> from this class's generic superclass.
 */
package com.galrifen.act.request;

import com.galrifen.act.publish.entity.DidEntity;
import com.galrifen.bs.entity.BaseRequestEntity;
import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.network.okhttp.BaseCachedRequest;

import java.lang.reflect.Type;

/**
 * 刷新DID的请求，请求代码50001
 */
public class DidRefreshRequest extends TypedRequest<BaseRequestEntity<DidEntity>> {

    public DidRefreshRequest(CachedRequest.RequestConfig<BaseRequestEntity<DidEntity>> config, Type type) {
        super(config, type);
    }

    static public DidRefreshRequest create(final BaseCachedRequest.ResponseCallback<BaseRequestEntity<DidEntity>> callback, Type type) {
        return new DidRefreshRequest(
                ActivationRequestFactory.buildRequest(50001, null, callback),
                null
        );
    }
}
