/*
 * Checked exception carrying the given error message.
 */
package com.galrifen.act.request;

public class ActivationException extends Exception {
    public ActivationException(int errorCode, String errorMessage) {
        super(errorMessage);
    }
}
