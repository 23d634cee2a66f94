/*
 * Empty marker interface that MkvParser implements; it declares no methods.
 */
package com.google.android.exoplayer2.extractor.mkv;

public interface ElementExtractor {

}
