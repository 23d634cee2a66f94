/*
 * Builds sample tables for an Mp4Extractor from a parsed container atom when one is given, or else
 * from the URI. It then installs them under the extractor's ffmpegLock and wakes any waiting
 * threads. On success the tables are cached by URI and the extractor is marked seekable. On parse,
 * memory or index errors it is marked not seekable, and waiters are still woken. The reporter is
 * then sent 200 or 400, depending on whether any tables were built.
 */
package com.google.android.exoplayer2.extractor.mp4;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.GaplessInfoHolder;
import com.galrifen.bpl.common.cache.ObjectCache;
import com.galrifen.bpl.common.task.NormalTask;
import com.galrifen.bpl.common.util.LogUtils;

import java.util.List;

public class SampleTableReloadTask extends NormalTask {
   public final Mp4Extractor d;
   public final Atom.ContainerAtom a_10;
   public final GaplessInfoHolder b_4;
   public final Uri c;

   public SampleTableReloadTask(Mp4Extractor extractor, Atom.ContainerAtom exoSource, GaplessInfoHolder drmInitData, Uri uri) {
      this.d = extractor;
      this.a_10 = exoSource;
      this.b_4 = drmInitData;
      this.c = uri;
   }

   @Override
   public void run() {
      List<Mp4SampleTable> samples = null;
      try {
         d.extractThread = Thread.currentThread();
         if (a_10 != null) {
            samples = d.buildSampleTables(a_10, this.b_4, false);
         } else {
            samples = d.extractTrackSamples(c);
         }
         synchronized (d.ffmpegLock) {
            d.paused = true;
            // Expects one table per track, in track order; each track's sample index is shifted by
            // the seek state's value for its track type.
            for (int i = 0; i < d.tracks.length; ++i) {
               d.tracks[i].sampleTable = samples.get(i);
               d.tracks[i].sampleIndex += d.seekState.f(d.tracks[i].track.type);
            }
            d.sampleTimestamps = Mp4Extractor.computeSampleTimestamps(d.tracks);
            d.paused = false;
            d.seekable = true;
            d.loadState = 1;
            // Wakes any threads waiting on ffmpegLock once the tables, timestamps and state fields
            // are all set.
            d.ffmpegLock.notifyAll();
         }
         if (!samples.isEmpty() && c != null && !TextUtils.isEmpty(c.toString())) {
            ObjectCache.objects.put(c.toString(), samples);
         }
         Log.e("Mp4ExtractorX", "Async updateTrackSampleTables finish... from " + (a_10 != null ? "exo" : "ffmpeg"));
      } catch (ParserException | OutOfMemoryError | IndexOutOfBoundsException e) {
         d.seekable = false;
         d.loadState = 0;
         Log.e("Mp4ExtractorX", "Async updateTrackSampleTable error=" + LogUtils.getStackTrace(e));
         try {
            synchronized (d.ffmpegLock) {
               d.paused = false;
               d.ffmpegLock.notifyAll();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      if (d.reporter != null) {
         d.reporter.setSize(samples == null || samples.isEmpty() ? 400 : 200, 0);
      }
      // fillSampleTables runs only when a container atom was given, and its failure is logged
      // without undoing the installed tables.
      if (a_10 == null) {
         return;
      }
      try {
         d.fillSampleTables(a_10);
      } catch (Exception e) {
         Log.e("Mp4ExtractorX", "groupData error=" + e.toString());
      }
   }
}
