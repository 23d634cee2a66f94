package com.galrifen.dl.http.exception;

import java.net.ProtocolException;

/**
 * As a ProtocolException, this is also caught by IOException handlers.
 */
public final class UnsupportedProtocolException extends ProtocolException {
   public UnsupportedProtocolException(String message) {
      super(message);
   }
}
