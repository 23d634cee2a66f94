// Stands in for the Vungle SDK 6.x (com.vungle:publisher-sdk-android; no registry serves it): a load answers one plain ad.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;

    private final int code;

    public VungleException(int code) {
        super(code == NO_SERVE ? "No advertisements are available for this placement." : "Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
