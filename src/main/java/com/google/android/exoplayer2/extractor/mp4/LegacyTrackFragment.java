/*
 * Holds per-fragment sample arrays that are grown on demand and reused across fragments, plus an
 * optional data buffer. c sizes the arrays before they are filled, b readies the buffer and sets
 * l, and a and d read back per-index values.
 */
package com.google.android.exoplayer2.extractor.mp4;

public final class LegacyTrackFragment {

  public DefaultSampleValues a;
  public long b;
  public long c;
  public int d;
  public int e;
  public long[] f;
  public int[] g;
  public int[] h;
  public int[] i;
  public long[] j;
  public boolean[] k;
  public boolean l;
  public boolean[] m;
  public TrackEncryptionBox n;
  public int o;
  public com.google.android.exoplayer2.util.ParsableByteArray p;
  public boolean q;
  public long r;

  /**
   * Sums the long entry of j and the int entry of i at the same index; the index must be below the
   * chunk count last passed to c.
   */
  public long a(int index) {
    return j[index] + i[index];
  }

  public void b(int bufLimit) {
    if (p == null || p.limit() < bufLimit) {
      this.p = new com.google.android.exoplayer2.util.ParsableByteArray(bufLimit);
    }
    this.o = bufLimit;
    this.l = true;
    q = true;
  }

  public void c(int sampleCount, int chunkCount) {
    this.d = sampleCount;
    this.e = chunkCount;
    if (g == null || g.length < sampleCount) {
      this.f = new long[sampleCount];
      this.g = new int[sampleCount];
    }
    if (h == null || h.length < chunkCount) {
      // The five arrays are reallocated at 125% of the request, for example 8 becomes 10 by
      // integer division, so slightly larger later fragments can reuse them.
      chunkCount = chunkCount * 125 / 100; // leave space, aka 25%
      this.h = new int[chunkCount];
      this.i = new int[chunkCount];
      this.j = new long[chunkCount];
      this.k = new boolean[chunkCount];
      this.m = new boolean[chunkCount];
    }
  }

  /**
   * Reads m only when l has been set by b; otherwise the result is false.
   */
  public boolean d(int sampleIndex) {
    return l && m[sampleIndex];
  }

}
