/*
 * Holds the FrameExtractor that PreviewHandler swaps in and the decoder's input loop reads.
 */
package com.galrifen.bpl.preview;

public class FrameSource {
    public FrameExtractor extractor;
}
