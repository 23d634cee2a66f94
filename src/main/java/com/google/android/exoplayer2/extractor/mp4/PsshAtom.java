/*
 * Holds the UUID passed at construction, exposed through the final field a.
 */
package com.google.android.exoplayer2.extractor.mp4;

import java.util.UUID;

public class PsshAtom {
   public final UUID a;

   public PsshAtom(UUID uuid, int keyType, byte[] data) {
      this.a = uuid;
   }
}
