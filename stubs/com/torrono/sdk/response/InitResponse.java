// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

/** The SDK config the server sends at init. */
public class InitResponse {
    public String lastupdatetime;
    public Base base;

    public static class Base {
        public Float uploadLogRatio;
        public String compression;
    }
}
