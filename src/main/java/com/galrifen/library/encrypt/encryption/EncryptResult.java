/*
 * Pairs an outcome code and message with the EncryptIndex that was current when the result was
 * built.
 */
package com.galrifen.library.encrypt.encryption;

import com.galrifen.library.encrypt.EncryptIndex;

public class EncryptResult {

  public int code;
  public String message;
  public EncryptIndex index;

  public EncryptResult(int code, String message, EncryptIndex index) {
    this.code = code;
    this.message = message;
    this.index = index;
  }
}
