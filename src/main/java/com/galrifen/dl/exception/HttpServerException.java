/*
 * An IOException subtype carrying only a message, created with a null cause.
 */
package com.galrifen.dl.exception;

import java.io.IOException;

public class HttpServerException extends IOException {
   public HttpServerException(String message) {
      super(message, null);
   }
}
