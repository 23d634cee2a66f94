/*
 * IOException subtype with only a message, which lets it be caught apart from other IOExceptions.
 */
package com.galrifen.network.okhttp;

import java.io.IOException;

public class NoCacheException extends IOException {
    public NoCacheException(String message) {
        super(message);
    }
}
