package com.google.android.exoplayer2.ext.ffmpegbase.video;

import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.decoder.OutputBuffer;
import com.google.android.exoplayer2.decoder.SimpleDecoder;

import java.util.List;

/**
 * The fork's base of the FFmpeg video decoder: each decode step sends the input packet to the
 * codec, then takes a frame from it (FFmpeg's send/receive API), on SimpleDecoder's thread.
 */
public abstract class FFmpegBaseDecoder<I extends DecoderInputBuffer, O extends OutputBuffer, E extends DecoderException>
        extends SimpleDecoder<I, O, E> {

    protected FFmpegBaseDecoder(I[] inputBuffers, O[] outputBuffers) {
        super(inputBuffers, outputBuffers);
    }

    /** Hands an input packet to the codec; an error, or null. */
    public abstract E sendPacket(I inputBuffer);

    /** Takes a decoded frame from the codec; an error, or null. */
    public abstract E getFrame(O outputBuffer);

    /** Drops the codec's buffered packets and frames (after a seek). */
    public abstract void resetDecoder();

    public abstract String getType();

    public abstract int getDecoderMode();

    public abstract void setAttachments(List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> attachments);

    @Override
    protected E decode(I inputBuffer, O outputBuffer, boolean reset) {
        if (reset) {
            resetDecoder();
        }
        E error = sendPacket(inputBuffer);
        return error != null ? error : getFrame(outputBuffer);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected E createUnexpectedDecodeException(Throwable error) {
        return (E) new FFmpegDecodeException("Unexpected decode error", error);
    }
}
