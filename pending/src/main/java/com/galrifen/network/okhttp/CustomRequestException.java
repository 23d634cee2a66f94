package com.galrifen.network.okhttp;

import okhttp3.t;

public class CustomRequestException extends Exception {

    /**
     * Only the message is kept; the request and code are not stored.
     */
    public CustomRequestException(t request, int code, String message) {
        super(message);
    }
}
