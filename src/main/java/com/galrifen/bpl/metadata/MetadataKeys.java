/*
 * Names MetadataRetriever queries in order; each needs a matching switch case there, or its value
 * is read and dropped.
 */
package com.galrifen.bpl.metadata;

public class MetadataKeys {

    public static final String[] KEYS = {
            /* 00 */ "mime_type",
            /* 01 */ "duration",
            /* 02 */ "audio_codec",
            /* 03 */ "video_codec",
            /* 04 */ "rotate",
            /* 05 */ "filesize",
            /* 06 */ "video_width",
            /* 07 */ "video_height"
    };
}
