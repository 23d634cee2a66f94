/*
 * Checked exception that keeps only the message; the headers and code passed to the constructor
 * are not stored.
 */
package com.galrifen.network.okhttp;

import okhttp3.Headers;

public class CustomRequestException extends Exception {

    public CustomRequestException(Headers request, int code, String message) {
        super(message);
    }
}
