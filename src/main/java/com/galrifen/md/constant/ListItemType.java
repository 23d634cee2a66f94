/*
 * Six list entry kinds, each with a fixed int code from 0 to 5.
 */
package com.galrifen.md.constant;

public enum ListItemType {
    VIDEO_FILE(0),
    VIDEO_FOLDER(1),
    AUDIO_FILE(2),
    AUDIO_FOLDER(3),
    WHITELIST_VIDEO_FOLDER(4),
    WHITELIST_AUDIO_FOLDER(5);

    public final int code;

    ListItemType(int code) {
        this.code = code;
    }
}
