/*
 * Immutable pair of long bounds, from and to, with value equality, a hash built from both, and a
 * readable string form.
 */
package com.galrifen.dl.http.servlet;

public final class ByteRange {
   public final long from;
   public final long to;

   public ByteRange(long from, long to) {
      this.from = from;
      this.to = to;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ByteRange) {
            ByteRange range = (ByteRange) other;
            if (this.from == range.from && this.to == range.to) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      long from = this.from;
      long to = this.to;
      // Each long is folded to 32 bits by XOR of its halves, then combined as fromHash*31 +
      // toHash; e.g. from=0, to=99 gives 99.
      return (int) (from ^ from >>> 32) * 31 + (int) (to ^ to >>> 32);
   }

   @Override
   public String toString() {
      return "Range(from=" + this.from + ", to=" + this.to + ")";
   }
}
