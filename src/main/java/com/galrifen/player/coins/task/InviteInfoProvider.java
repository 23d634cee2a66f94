/*
 * Reads and stores invite details as a DataInfo, a small immutable pair of counts that Gson maps
 * under short keys.
 */
package com.galrifen.player.coins.task;

import com.google.gson.annotations.SerializedName;

public interface InviteInfoProvider {
   /**
    * Because it is declared in an interface, this zero constant is implicitly public static final.
    */
   int defaultType = 0;

   DataInfo getInviteInfo();

   void setInviteInfo(DataInfo info);

   /**
    * A value type whose equality and hash use both coin and invite. In JSON the values are keyed
    * "a" and "b", not by their field names.
    */
   public static final class DataInfo {
      @SerializedName("a")
      private final int coin;
      @SerializedName("b")
      private final int invite;

      public DataInfo(int coin, int invite) {
         this.coin = coin;
         this.invite = invite;
      }

      @Override
      public boolean equals(Object other) {
         if(this == other) {
            return true;
         } else if(other instanceof DataInfo) {
            DataInfo info = (DataInfo)other;
            if(this.coin == info.coin && this.invite == info.invite) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      }

      public final int getCoin() {
         return this.coin;
      }

      public final int getInvite() {
         return this.invite;
      }

      @Override
      public int hashCode() {
         // Computes coin*31+invite, so coin 10 and invite 2 give 312.
         return this.coin * 31 + this.invite;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("DataInfo(coin=");
         builder.append(this.coin);
         builder.append(", invite=");
         builder.append(this.invite);
         builder.append(')');
         return builder.toString();
      }
   }
}
