/*
 * Declares an empty marker interface with no members.
 */
package com.galrifen.bpl.common.ffmpeg;

public interface FFmpegMarker {
}
