/*
 * A Serializable record of what a deep link points at: media path, title, cover, audio, type, a
 * stream flag and nested extra details, with a readable toString for logs.
 */
package com.galrifen.player.bean;

import java.io.Serializable;

public final class DeepLinkInfo implements Serializable {
   public String audio;
   /**
    * Starts non-null, so callers can fill in the extra details right after construction without
    * creating them first.
    */
   public ExtraInfo extraInfo = new ExtraInfo();
   public String cover;
   public boolean isNetworkStream;
   public String pageUrl;
   public String path;
   public String target;
   public String title;
   public String type;

   /**
    * Prints every field except pageUrl and nests the output of ExtraInfo's own toString; null
    * strings appear as "null".
    */
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("DeepLinkInfo(path=");
      builder.append(this.path);
      builder.append(", title=");
      builder.append(this.title);
      builder.append(", cover=");
      builder.append(this.cover);
      builder.append(", audio=");
      builder.append(this.audio);
      builder.append(", type=");
      builder.append(this.type);
      builder.append(", isNetworkStream=");
      builder.append(this.isNetworkStream);
      builder.append(", extraInfo=");
      builder.append(this.extraInfo);
      builder.append(", target=");
      builder.append(this.target);
      builder.append(')');
      return builder.toString();
   }
}
