/*
 * Empty marker type; BufferedProgressHandler casts its ProgressListener to MediaPlayerManager to
 * call it.
 */
package com.galrifen.pl.buffer;

public interface ProgressListener {
}
