/*
 * Typed request for code 50002: create builds its settings through ActivationRequestFactory with
 * the caller's callback and passes null as the response type, so getResponseType resolves
 * BaseRequestEntity<SigninEntity> from this class's generic superclass.
 */
package com.galrifen.act.request;

import com.galrifen.act.publish.entity.SigninEntity;
import com.galrifen.bs.entity.BaseRequestEntity;
import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.network.okhttp.BaseCachedRequest;

import java.lang.reflect.Type;

/**
 * Signin相关请求，请求代码50002
 */
public class SigninRequest extends TypedRequest<BaseRequestEntity<SigninEntity>> {

    public SigninRequest(CachedRequest.RequestConfig<BaseRequestEntity<SigninEntity>> config, Type type) {
        super(config, type);
    }

    public static SigninRequest create(final BaseCachedRequest.ResponseCallback<BaseRequestEntity<SigninEntity>> callback, Type type) {
        return new SigninRequest(
                ActivationRequestFactory.buildRequest(50002, null, callback),
                null
        );
    }
}
