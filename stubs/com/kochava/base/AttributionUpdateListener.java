// Stand-in for Kochava's attribution listener (com.kochava.base:tracker, not served).
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
