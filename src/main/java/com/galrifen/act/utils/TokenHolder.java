/*
 * Immutable holder for a server token string.
 */
package com.galrifen.act.utils;

public final class TokenHolder {
    public final String token;

    public TokenHolder(String serverToken, boolean serverCheck) {
        this.token = serverToken;
    }
}
