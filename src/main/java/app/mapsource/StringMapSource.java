/*
 * Contract for loading a string-to-string map from a repository URL.
 */
package app.mapsource;

import java.util.Map;

public interface StringMapSource {
    Map<String, String> load(String repoUrl);
}
