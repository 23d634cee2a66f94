/*
 * Describes a named match rule built from folder names and package names, with a priority, an icon
 * drawable and a colour string, plus a toString for debugging.
 */
package com.galrifen.player.bean;

import com.veltetor.videoplaymd.R;

import java.util.Arrays;

public class MatchFolderBean {
   public String colour;
   public String[] folders;
   public int icon;
   public String name;
   public String[] pkgNames;
   public int priority;

   /**
    * Sets a default icon resource, which callers can overwrite afterwards.
    */
   public MatchFolderBean() {
      this.icon = R.drawable.m5;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("MatchFolderBean{name='");
      builder.append(this.name);
      // Char code 39 is the single quote that closes the quoted name, and later the colour value.
      char quote = 39;
      builder.append(quote);
      builder.append(", folders=");
      // Arrays.toString prints a null array as "null" and otherwise as a bracketed list such as
      // [a, b].
      builder.append(Arrays.toString(this.folders));
      builder.append(", pkgNames=");
      builder.append(Arrays.toString(this.pkgNames));
      builder.append(", priority=");
      builder.append(this.priority);
      builder.append(", icon=");
      builder.append(this.icon);
      builder.append(", colour='");
      builder.append(this.colour);
      builder.append(quote);
      builder.append('}');
      return builder.toString();
   }
}
