/*
 * Decides whether the input looks like an MP4 stream by peeking through top-level atoms. It
 * accepts when a type atom carries a recognised brand or a moov atom appears, and the presence of
 * fragment atoms matches allowFragmented. The static fields record what the latest call found:
 * brand text in b and bytes in e, the input length at a match in c_3, the moov size in d, and flag
 * f. sniff resets most of these on entry, and because they are static, concurrent calls overwrite
 * each other's values.
 */
package com.google.android.exoplayer2.extractor.mp4;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.galrifen.bpl.common.PlaybackHost;

import java.io.IOException;
import java.nio.charset.Charset;

public final class Mp4Sniffer {
   public static long c_3;
   public static long d;
   public static byte[] e;
   public static boolean f;
   public static final int[] a_10 = new int[] { 1769172845, 1769172786, 1769172787, 1769172788, 1769172789, 1769172790, 1769172793, 1635148593, 1752589105, 1751479857, 1635135537, 1836069937, 1836069938, 862401121, 862401122, 862417462, 862417718, 862414134, 862414646, 1295275552, 1295270176, 1714714144, 1801741417, 1295275600, 1903435808, 1297305174, 1684175153, 1769172332, 1885955686 };
   public static String b = "";

   public static boolean sniff(com.google.android.exoplayer2.extractor.ExtractorInput input, boolean allowFragmented, PlaybackHost reporter) throws IOException {
      SystemClock.elapsedRealtime();
      b = "";
      d = 0L;
      c_3 = 0L;
      f = false;
      long inputLength = ((com.google.android.exoplayer2.extractor.DefaultExtractorInput) input).getLength();
      // The search window starts at 4096 bytes, or at the whole input when its length is known and
      // smaller; a moov atom or a listed atom type met before any match can widen it.
      int searchLimit = (int) (inputLength != -1L && inputLength <= 4096L ? inputLength : 4096L);
      com.google.android.exoplayer2.util.ParsableByteArray buffer = new com.google.android.exoplayer2.util.ParsableByteArray(64);
      int bytesSearched = 0;
      boolean foundFileType = false;
      boolean seekedAhead = false;
      boolean isFragmented = false;

      while (bytesSearched < searchLimit) {
         // Each pass peeks an 8-byte header: a 32-bit size, then a 32-bit type.
         buffer.reset(8);
         com.google.android.exoplayer2.extractor.DefaultExtractorInput source = (com.google.android.exoplayer2.extractor.DefaultExtractorInput) input;
         source.peekFully(buffer.getData(), 0, 8, false);
         long atomSize = buffer.readUnsignedInt();
         int atomType = buffer.readInt();
         int headerSize;
         if (atomSize == 1L) {
            // 64-bit atom size follows the type
            source.peekFully(buffer.getData(), 8, 8, false);
            buffer.setLimit(16);
            atomSize = buffer.readUnsignedLongToLong();
            headerSize = 16;
         } else {
            // Size 0 means the atom runs to the end of input; with length L and peek position P
            // just past the header, the size becomes L - P + 8, so L 1000 and P 108 give 900.
            if (atomSize == 0L) {
               long length = source.getLength();
               if (length != -1L) {
                  atomSize = length - source.getPeekPosition() + 8;
               }
            }
            headerSize = 8;
         }

         // An atom reaching past a known input end stops the scan, and the result then rests on
         // what was already found.
         if (inputLength != -1L && bytesSearched + atomSize > inputLength) {
            break;
         }

         // A size smaller than its own header cannot be valid, so the input is rejected; if the
         // source was seeked earlier, it is rewound to 0 first.
         if (atomSize < headerSize) {
            if (seekedAhead) {
               source.position = 0L;
               source.seek(0L);
               source.resetPeekPosition();
            }
            return false;
         }

         if ((long) bytesSearched + atomSize > Integer.MAX_VALUE) {
            break;
         }

         // Only the header is counted here; the types handled by continue below are treated as
         // containers, so the next pass reads their first child.
         bytesSearched += headerSize;
         if (atomType == 1836611104) {
            f = true;
            continue;
         }

         // moov
         if (atomType == 1836019574) {
            d = atomSize;
            if (reporter != null && !reporter.containsSource(b)) {
               reporter.setWindow(d, inputLength);
            }
            // moov widens the window by its size, capped at Integer.MAX_VALUE and at the known
            // length, so its children can be walked.
            searchLimit = (int) Math.min((long) searchLimit + atomSize, Integer.MAX_VALUE);
            if (inputLength != -1L && searchLimit > inputLength) {
               searchLimit = (int) inputLength;
            }
            // A moov with no earlier recognised type atom still counts as a match, and b records
            // that case.
            if (!foundFileType) {
               b = "no ftyp, but moov";
               c_3 = inputLength;
               foundFileType = true;
            }
            continue;
         }

         // moof or mvex
         if (atomType == 1836019558 || atomType == 1836475768) {
            // Fragment atoms end the scan, so the call can succeed only when allowFragmented is
            // true.
            isFragmented = true;
            break;
         }

         // If this atom's body would cross the window, the scan stops, unless nothing has matched
         // yet and the type is one of those listed; in that case the window grows to cover the
         // atom.
         if (bytesSearched + atomSize - headerSize >= searchLimit) {
            if (foundFileType || atomType != 1835295092 && atomType != 1936419184 && atomType != 1718773093
                  && atomType != 1835365473 && atomType != 1346978644 && atomType != 1886285684
                  && atomType != 1969517665 && atomType != 1970628964 && atomType != 1783640608
                  && atomType != 2003395685 && atomType != 1819238756 && atomType != 1668571490
                  && atomType != 1768776048 && atomType != 1835103348 && atomType != 1802330484
                  && atomType != 1668049264 && atomType != 1668441966 && atomType != 1937337955
                  && atomType != 1667785072 && atomType != 1953325924 && atomType != 1935896692
                  && atomType != 1936945763) {
               break;
            }
            searchLimit = (int) Math.min((long) searchLimit + atomSize, Integer.MAX_VALUE);
            if (inputLength != -1L && searchLimit > inputLength) {
               searchLimit = (int) inputLength;
            }
         }

         int atomDataSize = (int) (atomSize - headerSize);
         bytesSearched += atomDataSize;
         // ftyp
         if (atomType == 1718909296) {
            // A type atom needs at least 8 bytes of body, or the input is rejected.
            if (atomDataSize < 8) {
               return false;
            }
            buffer.reset(atomDataSize);
            source.peekFully(buffer.getData(), 0, atomDataSize, false);
            // The body is walked as 4-byte words; word 1 is skipped and every other word is
            // compared as a brand.
            int brandCount = atomDataSize / 4;
            int position = buffer.getPosition();
            int limit = buffer.limit();
            for (int index = 0; index < brandCount; ++index) {
               if (index == 1) {
                  buffer.skipBytes(4);
               } else {
                  int brand = buffer.readInt();
                  // brands starting with "3gp" are always accepted
                  boolean isKnownBrand = brand >>> 8 == 3368816;
                  if (!isKnownBrand) {
                     for (int knownBrand : a_10) {
                        if (knownBrand == brand) {
                           isKnownBrand = true;
                           break;
                        }
                     }
                  }

                  if (isKnownBrand) {
                     // On the first match, b and e capture the body bytes from the buffer start,
                     // and the brand loop stops.
                     b = new String(buffer.getData(), position, limit, Charset.forName("UTF-8"));
                     byte[] brandBytes = e = new byte[limit];
                     try {
                        System.arraycopy(buffer.getData(), position, brandBytes, 0, limit);
                     } catch (Exception ex) {
                        Log.e("Mp4Sniffer", "concurrent copy error=" + ex.toString());
                     }
                     c_3 = inputLength;
                     foundFileType = true;
                     break;
                  }
               }
            }

            // A type atom with no recognised brand rejects the input outright.
            if (!foundFileType) {
               return false;
            }
         } else if (atomDataSize != 0) {
            // Bodies of at most 524288 bytes, and bodies met before any seek whose type is not
            // 1835295092, are skipped by moving only the peek position.
            if (!seekedAhead && atomType != 1835295092 || atomDataSize <= 524288) {
               source.advancePeekPosition(atomDataSize, false);
            } else {
               Uri uri = source.getUri();
               // For a missing or non-local URI, a large body is skipped by seeking the source to
               // bytesSearched, the offset just past the body, and resetting the peek position;
               // seekedAhead then forces the rewind when the scan ends.
               if (uri == null || !com.google.android.material.internal.c.isLocalScheme(uri.getScheme())
                     && !uri.toString().startsWith("http://127.0.0.1")) {
                  long targetPosition = bytesSearched;
                  source.seek(targetPosition);
                  source.position = targetPosition;
                  if (input instanceof com.google.android.exoplayer2.extractor.DefaultExtractorInput) {
                     source.resetPeekPosition();
                  }
                  seekedAhead = true;
                  continue;
               }
               source.advancePeekPosition(atomDataSize, false);
            }
         }
      }

      // After any seek, the source is set back to position 0 with a fresh peek position, so later
      // reads start at the file head.
      if (seekedAhead) {
         com.google.android.exoplayer2.extractor.DefaultExtractorInput source = (com.google.android.exoplayer2.extractor.DefaultExtractorInput) input;
         source.position = 0L;
         source.seek(0L);
         if (input instanceof com.google.android.exoplayer2.extractor.DefaultExtractorInput) {
            source.resetPeekPosition();
         }
      }

      SystemClock.elapsedRealtime();
      // For example, a recognised brand followed by a moof, with allowFragmented false, returns
      // false.
      return foundFileType && allowFragmented == isFragmented;
   }
}
