// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): the Java side of the page bridge
// (the yy:// message protocol), for a web view that implements IWebView.
package com.github.lzyzsd.jsbridge;

import android.net.Uri;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeHelper {
    private static final String RETURN_DATA = "yy://return/";
    private static final String FETCH_QUEUE = "_fetchQueue";

    private final IWebView webView;
    public final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    public BridgeHandler defaultHandler;
    /** Messages sent before the page finished loading; null once they are flushed. */
    public List<Message> startupMessage = new ArrayList<>();

    public BridgeHelper(IWebView webView) {
        this.webView = webView;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    public void onProgressChanged(int progress) {
        if (progress >= 100 && startupMessage != null) {
            List<Message> pending = startupMessage;
            startupMessage = null;
            for (Message m : pending) {
                dispatchMessage(m);
            }
        }
    }

    public void dispatchMessage(Message m) {
        String json = m.toJson().replace("\\", "\\\\").replace("'", "\\'");
        webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + json + "');");
    }

    /** True when the url is a bridge message (yy://), which is handled here instead of loaded. */
    public boolean shouldOverrideUrlLoading(String url) {
        if (url == null || !url.startsWith("yy://")) {
            return false;
        }
        if (url.startsWith(RETURN_DATA)) {
            String rest = url.substring(RETURN_DATA.length());
            int slash = rest.indexOf('/');
            String name = slash < 0 ? rest : rest.substring(0, slash);
            CallBackFunction f = responseCallbacks.remove(name);
            if (f != null) {
                f.onCallBack(slash < 0 ? null : Uri.decode(rest.substring(slash + 1)));
            }
        } else {
            responseCallbacks.put(FETCH_QUEUE, this::handleQueue);
            webView.loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
        }
        return true;
    }

    private void handleQueue(String data) {
        if (data == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray(data);
            for (int i = 0; i < list.length(); i++) {
                Message m = Message.fromJson(list.getJSONObject(i));
                if (m.responseId != null) {
                    CallBackFunction f = responseCallbacks.remove(m.responseId);
                    if (f != null) {
                        f.onCallBack(m.responseData);
                    }
                    continue;
                }
                final String callbackId = m.callbackId;
                CallBackFunction answer = responseData -> {
                    if (callbackId != null) {
                        Message r = new Message();
                        r.responseId = callbackId;
                        r.responseData = responseData;
                        dispatchMessage(r);
                    }
                };
                BridgeHandler h = m.handlerName != null ? handlers.get(m.handlerName) : defaultHandler;
                if (h != null) {
                    h.handler(m.data, answer);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
