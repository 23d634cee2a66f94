/*
 * Plain model of a detail block: title, text segments, tags, cards and links. Every list and the
 * tags object start empty.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class VastLinear {
    public String title;
    public List<AdSegment> segments = new ArrayList<>();
    public AdTags tags = new AdTags();
    public List<EmptyModel> cards = new ArrayList<>();
    public List<AdLink> links = new ArrayList<>();
}
