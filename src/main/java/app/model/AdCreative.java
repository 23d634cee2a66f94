/*
 * Plain data model for one ad creative: identity, text, preview image URL, keywords, width and
 * height, and its action details.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class AdCreative {
    public String id;
    public String name;
    public String description;
    public String previewUrl;
    public List<String> keywords = new ArrayList<>();
    public int width; public int height;
    public List<AdDetailHolder> actions = new ArrayList<>();
}
