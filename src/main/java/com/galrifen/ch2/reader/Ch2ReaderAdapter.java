/*
 * Empty reader adapter that takes on ReaderTag and adds no members.
 */
package com.galrifen.ch2.reader;

import com.galrifen.ch.reader.ReaderTag;

public class Ch2ReaderAdapter implements ReaderTag {
}
