/*
 * Contract for parsers reading a stream, in a given charset, into a Subtitle.
 */
package com.galrifen.bpl.subtitle;

import java.io.InputStream;

public interface SubtitleParser {

  Subtitle parse(InputStream inputStream, String encode, String file) throws Exception;
}
