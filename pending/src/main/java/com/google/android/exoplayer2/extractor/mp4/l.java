package com.google.android.exoplayer2.extractor.mp4;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ParserException;
import com.galrifen.bpl.common.cache.ObjectCache;
import com.galrifen.bpl.common.task.Task2;
import com.galrifen.bpl.common.util.LogUtils;

import java.util.List;

public class l extends Task2 {
   public final m d;
   public final a.a_2 a_10;
   public final com.google.android.exoplayer2.extractor.n b_4;
   public final Uri c;

   public l(m extractor, a.a_2 exoSource, com.google.android.exoplayer2.extractor.n drmInitData, Uri uri) {
      this.d = extractor;
      this.a_10 = exoSource;
      this.b_4 = drmInitData;
      this.c = uri;
   }

   @Override
   public void run() {
      List<s> samples = null;
      try {
         d.E = Thread.currentThread();
         if (a_10 != null) {
            samples = d.w(a_10, this.b_4, false);
         } else {
            samples = d.v(c);
         }
         synchronized (d.B) {
            d.A = true;
            for (int i = 0; i < d.r_2.length; ++i) {
               d.r_2[i].b = samples.get(i);
               d.r_2[i].d += d.y.f(d.r_2[i].a.b);
            }
            d.s_2 = m.k(d.r_2);
            d.A = false;
            d.F = true;
            d.G = 1;
            d.B.notifyAll();
         }
         if (!samples.isEmpty() && c != null && !TextUtils.isEmpty(c.toString())) {
            ObjectCache.CACHE.put(c.toString(), samples);
         }
         Log.e("Mp4ExtractorX", "Async updateTrackSampleTables finish... from " + (a_10 != null ? "exo" : "ffmpeg"));
      } catch (ParserException | OutOfMemoryError e) {
         d.F = false;
         d.G = 0;
         Log.e("Mp4ExtractorX", "Async updateTrackSampleTable error=" + LogUtils.getStackTrace(e));
         try {
            synchronized (d.B) {
               d.B.notifyAll();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      if (d.D != null) {
         d.D.setSize(samples == null || samples.isEmpty() ? 400 : 200, 0);
      }
      if (a_10 == null) {
         return;
      }
      try {
         d.q(a_10);
      } catch (Exception e) {
         Log.e("Mp4ExtractorX", "groupData error=" + e.toString());
      }
   }
}
