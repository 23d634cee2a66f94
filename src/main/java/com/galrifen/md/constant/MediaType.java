/*
 * Two media kinds, video and audio, with codes 0 and 1.
 */
package com.galrifen.md.constant;

public enum MediaType {
    VIDEO(0),
    AUDIO(1);

    public final int code;

    MediaType(int code) {
        this.code = code;
    }
}
