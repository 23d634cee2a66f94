package com.galrifen.bpl.common.listener;

import java.nio.ByteBuffer;

/**
 * Receives the PCM that the FFmpeg audio decoder outputs.
 */
public interface OnStatusListener {

    /** data holds size bytes of PCM from position 0. */
    void onPcmData(ByteBuffer data, int size);
}
