/*
 * A mutable record of one media entry with its title, links, type, quality and a selection flag.
 */
package com.galrifen.bpl.data;

public class MediaItem {
    public String title;
    public String url;
    public String mimeType;
    public String quality;
    public String thumbnailUrl;
    public boolean selected;
}
