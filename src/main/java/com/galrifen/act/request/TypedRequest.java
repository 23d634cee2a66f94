/*
 * JsonCallback that takes its debug flag from NetworkParams and its response type from
 * responseType when set. Otherwise it returns the first type argument of the runtime class's
 * generic superclass, which is concrete only for a subclass that fixes T, such as DidFetchRequest.
 */
package com.galrifen.act.request;

import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.nw.NetworkParams;
import com.galrifen.nw.publish.JsonCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypedRequest<T> extends JsonCallback<T> {

    public Type responseType;

    public TypedRequest(CachedRequest.RequestConfig<T> config, Type type) {
        super(config);
        this.responseType = type;
    }

    @Override
    public boolean isDebugMode() {
        return NetworkParams.getInstance().debug;
    }

    @Override
    public Type getResponseType() {
        if (responseType != null) {
            return responseType;
        }
        return ((ParameterizedType)getClass().getGenericSuperclass()).
                getActualTypeArguments()[0];
    }
}
