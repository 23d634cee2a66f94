/*
 * Download exception that carries an integer code with its message; the two-argument constructor
 * passes a null cause.
 */
package com.galrifen.dl.exception;

public class TorrentException extends DownloadException {
   public final int code;

   public TorrentException(int code, String message) {
      super(message, null);
      this.code = code;
   }

   public TorrentException(int code, String message, Throwable cause) {
      super(message, cause);
      this.code = code;
   }
}
