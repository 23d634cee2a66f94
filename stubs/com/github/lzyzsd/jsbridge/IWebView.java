// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): the web view that owns a BridgeHelper.
package com.github.lzyzsd.jsbridge;

public interface IWebView {
    void loadUrl(String url);
}
