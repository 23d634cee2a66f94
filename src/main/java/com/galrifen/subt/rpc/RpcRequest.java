package com.galrifen.subt.rpc;

/**
 * What a search asks for: the text typed or taken from the video title.
 */
public class RpcRequest {
    public String queryString;

    public RpcRequest(String queryString) {
        this.queryString = queryString;
    }
}
