/*
 * The response to the invite-list call: an ApiResponse over a list, plus the server time read from
 * the JSON key server_time.
 */
package com.galrifen.player.coins.net;

import com.google.gson.annotations.SerializedName;
import com.galrifen.nw.publish.response.ApiResponse;

import java.util.List;

public final class InviteResult extends ApiResponse<List<? extends Object>> {
   @SerializedName("server_time")
   private long serverTime;

   public final long getServerTime() {
      return this.serverTime;
   }

   /**
    * Equality and the hash use only serverTime, so two results with different inherited payloads
    * but the same time compare equal.
    */
   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(other instanceof InviteResult) {
         InviteResult result = (InviteResult)other;
         if(this.serverTime == result.serverTime) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Long.hashCode folds the 64-bit time into an int by XOR-ing its high and low halves.
      return Long.hashCode(this.serverTime);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("InviteResult(time=");
      builder.append(this.serverTime);
      builder.append(')');
      return builder.toString();
   }
}
