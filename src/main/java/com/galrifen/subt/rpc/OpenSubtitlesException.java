/*
 * Checked exception for failed RPC calls, which can wrap the underlying cause.
 */
package com.galrifen.subt.rpc;

public class OpenSubtitlesException extends Exception {

    public OpenSubtitlesException() {}

    public OpenSubtitlesException(String message, Throwable cause) {
		super(message, cause);
	}

}
