/*
 * An immutable value pairing an icon resource id with a title resource id; two titles are equal
 * when both ids match.
 */
package com.galrifen.player.coins.bean;

public final class TaskTitle {
   public final int iconRes;
   public final int titleRes;

   public TaskTitle(int iconRes, int titleRes) {
      this.iconRes = iconRes;
      this.titleRes = titleRes;
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(other instanceof TaskTitle) {
         TaskTitle title = (TaskTitle)other;
         if(this.iconRes == title.iconRes && this.titleRes == title.titleRes) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Combines the ids as iconRes*31+titleRes, so ids 2 and 5 give 67. Int overflow only wraps
      // around, so equal objects still hash alike.
      return this.iconRes * 31 + this.titleRes;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("TaskTitle(iconRes=");
      builder.append(this.iconRes);
      builder.append(", titleRes=");
      builder.append(this.titleRes);
      builder.append(')');
      return builder.toString();
   }
}
