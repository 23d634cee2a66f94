/*
 * Shared constant array of subtitle file extensions, lower case and without dots.
 */
package com.galrifen.pl.ui.utils;

public interface SubtitleExtensions {
    String[] subtitleExtensions = new String[]{"smi", "sami", "srt", "sub", "sbv"};
}
