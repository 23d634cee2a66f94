package com.google.android.exoplayer2.extractor.mp4;

import java.util.UUID;

public class n {
   public final UUID a;

   public n(UUID uuid, int keyType, byte[] data) {
      this.a = uuid;
   }
}
