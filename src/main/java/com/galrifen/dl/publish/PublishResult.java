/*
 * Immutable result holding an int code and a message.
 */
package com.galrifen.dl.publish;

public final class PublishResult {
   public final int code;
   public final String message;

   public PublishResult(int code, String message) {
      this(code, message, null);
   }

   public PublishResult(int code, String message, Throwable error) {
      this.code = code;
      this.message = message;
   }

   // Bit 2 of defaultsMask leaves the message at its default of null.
   public PublishResult(int code, String message, Throwable error, int defaultsMask) {
      // e.g. defaultsMask 2 or 3 makes the message null whatever was passed; mask 1 keeps it.
      String resolvedMessage = (defaultsMask & 2) != 0 ? null : message;
      this.code = code;
      this.message = resolvedMessage;
   }
}
