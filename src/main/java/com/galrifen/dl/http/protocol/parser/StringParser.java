package com.galrifen.dl.http.protocol.parser;

public interface StringParser<T> {
   /**
    * Input that cannot be parsed is reported through MalformedInputException.
    */
   T parse(String input) throws MalformedInputException;
}
