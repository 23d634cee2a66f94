/*
 * Classifies HTTP status codes: only 200 counts as success, and 429, 403 and 451 count as
 * irrevisible errors.
 */
package com.galrifen.tl.translator.respo;

public final class StatusCodeKt {
    public static final boolean isHttpSuc(int code) {
        return code == 200;
    }

    public static final boolean isIrrevisibleError(int code) {
        return code == 429 || code == 403 || code == 451;
    }
}
