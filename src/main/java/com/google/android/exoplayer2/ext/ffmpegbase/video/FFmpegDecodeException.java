package com.google.android.exoplayer2.ext.ffmpegbase.video;

import com.google.android.exoplayer2.decoder.DecoderException;

/**
 * Returned rather than thrown by sendPacket and getFrame; the decoder constructor throws it when
 * setup fails.
 */
public class FFmpegDecodeException extends DecoderException {

    /**
     * Creates an instance with the given message.
     *
     * @param message The detail message for this exception.
     */
    public FFmpegDecodeException(String message) {
        super(message);
    }

    /**
     * Creates an instance with the given message and cause.
     *
     * @param message The detail message for this exception.
     * @param cause The cause of this exception.
     */
    public FFmpegDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
