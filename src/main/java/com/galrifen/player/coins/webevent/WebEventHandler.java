/*
 * Contract for binding a web page provider and handing back string-keyed JsBridge handlers for it.
 */
package com.galrifen.player.coins.webevent;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.galrifen.player.coins.page.web.WebPageProvider;

import java.util.Map;

public interface WebEventHandler {

    /**
     * Returns a WebEventHandler, so a call can chain straight into getBridgeHandlers.
     */
    WebEventHandler bindPage(WebPageProvider pageProvider);

    Map<String, BridgeHandler> getBridgeHandlers();
}
