package com.galrifen.bpl.preview;

/**
 * Has no methods. PreviewHandler casts it to MediaCodecDecoder, so any other implementation fails
 * there.
 */
public interface FrameDecoder {
}
