/*
 * Mutable holder of extractor checkpoint values: disabled by default, both track selections at -1,
 * and a 1024-byte data buffer whose length field starts at that same size.
 */
package com.galrifen.bpl.common;

public class FFmpegExtractorCheckpoint {
    public boolean enable = false;
    public int video_index;
    public int audio_index;
    public int subtitle_index;
    public long target_time = 0;
    public long target_duration = 0;
    public int audio_track = -1;
    public int subtitle_track = -1;
    public byte[] data = new byte[1024];
    public int data_len = 1024;
}
