/*
 * Empty writer adapter that takes on WriterTag and adds no members.
 */
package com.galrifen.ch2.writer;

import com.galrifen.ch.writer.WriterTag;

public class Ch2WriterAdapter implements WriterTag {
}
