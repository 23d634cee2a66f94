// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RequestParams {
    public final LinkedHashMap<String, List<String>> paramsMap = new LinkedHashMap<>();

    public void put(String key, String value, boolean isReplace) {
        if (key == null || value == null) return;
        List<String> values = paramsMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            paramsMap.put(key, values);
        }
        if (isReplace) values.clear();
        values.add(value);
    }
}
