package com.galrifen.dl.http.protocol.parser;

/** Thrown by a StringParser for input it cannot parse. */
public class MalformedInputException extends Exception {
    public MalformedInputException(String message) {
        super(message);
    }
}
