/*
 * Sends analytics events through the builder that PublishHostLocator returns for a category. A
 * single instance is created lazily on the first getInstance call and is then reused.
 */
package com.galrifen.audio.player.analytics;

import com.galrifen.feature.base.publish.PublishHostLocator;

import java.util.HashMap;

public class AnalyticsHelper {
    public static AnalyticsHelper instance;

    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    /**
     * Builds a one-entry event and reports it immediately.
     */
    public void recordEvent(String category, String key, String value) {
        PublishHostLocator.getHostBuilder(category).put(key, value).report();
    }

    // keyValue holds alternating keys and values; a trailing key without value is ignored
    public void recordEvents(String category, String... keyValue) {
        int length = keyValue.length;
        HashMap<String, String> data = new HashMap<>();

        // Steps two at a time; for ("a", "1", "b") the length is 3, so i=0 stores a=1 and i=2
        // fails 3 < 3. A repeated key keeps its last value because HashMap replaces it.
        for (int i = 0; i < length; i+=2) {
            if (i + 1 < length) {
                data.put(keyValue[i], keyValue[i + 1]);
            }
        }
        PublishHostLocator.getHostBuilder(category).putAll(data).report();
    }

}
