package com.galrifen.bpl.preview;

/**
 * PreviewHandler casts it to MediaCodecDecoder for everything but release, so any other
 * implementation fails there.
 */
public interface FrameDecoder {
    void release();
}
