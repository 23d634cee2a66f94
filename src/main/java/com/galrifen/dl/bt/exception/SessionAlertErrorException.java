/*
 * TorrentException raised for session alerts, built from a code and message, with null as the
 * parent's third argument.
 */
package com.galrifen.dl.bt.exception;

import com.galrifen.dl.exception.TorrentException;

public final class SessionAlertErrorException extends TorrentException {

    public SessionAlertErrorException(int code, String message) {
        super(code, message, null);
    }
}
