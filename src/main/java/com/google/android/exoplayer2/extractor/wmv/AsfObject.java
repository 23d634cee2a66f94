/*
 * Base type for parsed ASF objects, holding a label, the object's size (whose first 24 bytes
 * subclasses treat as already consumed) and its nesting depth.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Object class for ASF files.
 */
public abstract class AsfObject {

  public String name;

  public long size;

  public int depth;

  public AsfObject(final String name, final long size, final int depth) {
    this.name = name;
    this.size = size;
    this.depth = depth;
  }

  public abstract boolean parse(ExtractorInput input)
      throws IOException;
}
