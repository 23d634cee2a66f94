/*
 * A plain, mutable list entry with a name, a selection flag, a position and a URL; every field
 * starts at its Java default.
 */
package com.galrifen.player.base;

public class BaseItem {
   public String name;
   public boolean selected;
   public int position;
   public String url;
}
