/*
 * Abstracts the web engine behind a player: it exposes the underlying Android view, loads pages or
 * inline data, takes a JS handler, a full-screen listener and a request interceptor, and is
 * destroyed when done.
 */
package com.galrifen.bpl.web;

import android.view.View;
import android.webkit.WebResourceResponse;

public interface WebCore<T extends View> {

    T getView();

    int getWebCoreType();

    void loadUrl(String url);

    void setJsHandler(JsHandler jsHandler);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void destroy();

    void setFullScreenListener(FullScreenListener listener);


    public interface FullScreenListener {
    }

    abstract class ResourceInterceptor {
        public abstract WebResourceResponse shouldInterceptRequest(View view, String url);
    }

    void setWebViewClientCallBack(ResourceInterceptor resourceInterceptor);

}
