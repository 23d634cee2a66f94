// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): one message between Java and the page, as JSON.
package com.github.lzyzsd.jsbridge;

import org.json.JSONObject;

public class Message {
    public String callbackId;
    public String responseId;
    public String responseData;
    public String data;
    public String handlerName;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("callbackId", callbackId);
            json.putOpt("responseId", responseId);
            json.putOpt("responseData", responseData);
            json.putOpt("data", data);
            json.putOpt("handlerName", handlerName);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    static Message fromJson(JSONObject json) {
        Message m = new Message();
        m.callbackId = json.optString("callbackId", null);
        m.responseId = json.optString("responseId", null);
        m.responseData = json.optString("responseData", null);
        m.data = json.optString("data", null);
        m.handlerName = json.optString("handlerName", null);
        return m;
    }
}
