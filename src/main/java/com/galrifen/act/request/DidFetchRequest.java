/*
 * Typed request for code 50000: create builds its settings through ActivationRequestFactory with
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
 * 获取DID的请求，请求代码50000
 */
public class DidFetchRequest extends TypedRequest<BaseRequestEntity<DidEntity>> {

    public DidFetchRequest(CachedRequest.RequestConfig<BaseRequestEntity<DidEntity>> config, Type type) {
        super(config, type);
    }

    static public DidFetchRequest create(final BaseCachedRequest.ResponseCallback<BaseRequestEntity<DidEntity>> callback, Type type) {
        return new DidFetchRequest(
                ActivationRequestFactory.buildRequest(50000, null, callback),
                null
        );
    }
}
