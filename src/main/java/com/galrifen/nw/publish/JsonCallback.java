/*
 * Request callback on CachedRequest that parses the response string as JSON and has Gson convert
 * it into the type a subclass fixes for T. In debug mode, string values under the wrapper keys are
 * parsed as nested JSON first, and they are decrypted beforehand when a host module is set.
 * loadOrFetch records the start time and then delegates.
 */
package com.galrifen.nw.publish;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.galrifen.feature.base.publish.crypto.ContentCrypto;
import com.galrifen.nw.NetworkParams;
import com.galrifen.network.okhttp.CachedRequest;
import com.galrifen.nw.publish.config.NetLogHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @param <T> The desired type to parse the string returned by api to.
 */
@Deprecated
public class JsonCallback<T> extends CachedRequest<T> {

    public String tag;
    public static final String[] wrapperKeys = new String[]{
            "data", "opdata"
    };

    public long startTime;

    public JsonCallback(CachedRequest.RequestConfig<T> config) {
        super(config);
        this.tag = config.path;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        NetworkParams.getInstance();
    }


    @Override
    public void loadOrFetch() {
        startTime = System.currentTimeMillis();
        super.loadOrFetch();
    }

    @Override
    public String buildUrl(CachedRequest.RequestConfig<T> rc) {
        return super.buildUrl(rc);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        NetworkParams.getInstance();
        super.onResponse(call, response);
    }

    @Override
    public final T parse(Response response, @NonNull String responseString) throws Exception {
        T data = parseResponse(responseString);
        NetworkParams.getInstance();
        return data;
    }

    public boolean isDebugMode() {
        return NetworkParams.getInstance().debugMode;
    }


    public T parseResponse(String responseStr) {
        JsonElement element = jsonParser.parse(responseStr);
        if (isDebugMode()) {
            for (String k : wrapperKeys) {
                // Only the top-level object is checked, so in debug mode the response must be a
                // JSON object, and each listed key present must hold a string of JSON.
                if (!TextUtils.isEmpty(k) && element.getAsJsonObject().has(k)) {
                    String wrapval = element.getAsJsonObject().get(k).getAsString();
                    if (NetworkParams.getInstance().hostModule != null) {
                        wrapval = ContentCrypto.decrypt(wrapval);
                    }
                    JsonElement jo = jsonParser.parse(wrapval);
                    // add replaces the string under the same key with the parsed tree, so Gson
                    // maps it as a nested value.
                    element.getAsJsonObject().add(k, jo);
                }
            }
        }

        Type type = getResponseType();
        return gson.fromJson(element, type);
    }


    public Type getResponseType() {
        // The type comes from the runtime class's direct superclass. The instance must therefore
        // belong to a class declared directly on JsonCallback with a concrete argument, such as an
        // anonymous subclass. Otherwise the result is a type variable or the cast fails.
        Type superclass = getClass().getGenericSuperclass();
        ParameterizedType parameterizedType = (ParameterizedType) superclass;
        return parameterizedType.getActualTypeArguments()[0];
    }

}
