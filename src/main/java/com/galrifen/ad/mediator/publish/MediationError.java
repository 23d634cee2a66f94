/*
 * Error value holding the numeric code that getCode returns.
 */
package com.galrifen.ad.mediator.publish;

public class MediationError {

    public int code;

    public MediationError(int code, String message) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
