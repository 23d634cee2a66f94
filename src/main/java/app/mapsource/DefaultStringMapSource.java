/*
 * String map source that ignores the repository URL and returns a new, empty HashMap.
 */
package app.mapsource;

import java.util.HashMap;
import java.util.Map;

public class DefaultStringMapSource implements StringMapSource {
    @Override
    public Map<String, String> load(String repoUrl) {
        return new HashMap<>();
    }
}
