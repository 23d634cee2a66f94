/*
 * Lists the SDK's failure reasons, each pairing a numeric code with an English message. The codes
 * group by thousands: 2xxx for SDK setup, 3xxx for network, 4xxx for ad loading, and 5xxx for
 * server replies, with -1 as the catch-all.
 */
package com.torrono.sdk.statics;

/**
 * Error codes returned by the SDK.
 */
public enum ErrorCode {

    /**
     * -1 lies outside every thousand block used below, so it cannot clash with a specific code.
     */
    FLATErrorUnknown(-1, "unknown mistake"),
    FLATErrorCodeInitError(2001, "The SDK initialization error"),
    FLATErrorCodeUninitialized(2002, "The SDK uninitialized"),
    FLATErrorCodeNoNetwork(3001, "There is no network"),
    FLATErrorCodeNetworkAnomalies(3002, "Network anomalies"),
    FLATErrorCodeNoUnitId(4001, "Ad unitId is empty"),
    FLATErrorCodeNoAdData(4002, "Return empty ad information data"),
    FLATErrorCodeLoadResourceFailed(4003, "Failed to load material"),
    FLATErrorCodeAdNotReady(4004, "Ads not ready"),
    FLATErrorCodeServerDataError(5001, "The server-side data error"),
    FLATErrorCodeAdNotExist(5002, "Advertising does not exist"),
    FLATErrorCodeAdxCurtains(5003, "Adx curations"),
    FLATErrorCodeNotMatchAdvertising(5004, "There is no matching advertising"),
    FLATErrorCodeNotValidate(5005, "Signature verification failed");

    public final int code;
    public final String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints, for example, ErrorCode : {msg='Ads not ready', code=4004} for
        // FLATErrorCodeAdNotReady, instead of only the constant name.
        return "ErrorCode : {" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                '}';
    }
}
