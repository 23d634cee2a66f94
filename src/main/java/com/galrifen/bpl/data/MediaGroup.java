/*
 * A mutable named group with a description and two lists of media items.
 */
package com.galrifen.bpl.data;

import java.util.List;

public class MediaGroup {
    public String name;
    public List<MediaItem> items;
    public List<MediaItem> subGroups;
    public String description;
}
