// Stand-in for the Kochava 3.x tracker (com.kochava.base:tracker, not served): it reports no attribution.
package com.kochava.base;

import android.content.Context;

public final class Tracker {
    public static void configure(Configuration configuration) {
    }

    /** No attribution: the same answer Kochava gives before it has one. */
    public static String getAttribution() {
        return "";
    }

    public static final class Configuration {
        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            return this;
        }
    }
}
