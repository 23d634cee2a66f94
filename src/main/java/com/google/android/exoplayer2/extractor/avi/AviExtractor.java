/*
 * Reads AVI files: sniff checks the RIFF header and AVI form type, then read runs a state machine
 * on readState where 1 parses the avih header, 2 parses up to two stream lists and creates tracks,
 * 3 obtains a frame index and 4 handles one movi chunk per call. The index comes from ObjectCache
 * under the input URI, from the idx1 chunk or from FFmpegExtractorInvoke, and f can build it later
 * on a background task. The class is its own SeekMap; seek only picks a target sample and sets
 * pendingSeek, which the next state-4 read acts on. init must precede read.
 */
package com.google.android.exoplayer2.extractor.avi;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.audio.MpegAudioUtil;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.ExtractorDefaults;
import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.galrifen.bpl.common.IndexMetadata;
import com.galrifen.bpl.common.PlaybackHost;
import com.galrifen.bpl.common.cache.ObjectCache;
import com.galrifen.bpl.common.ffmpeg.FFmpegChecker;
import com.galrifen.bpl.common.task.NormalTaskRunner;
import com.galrifen.bpl.common.task.NormalTask;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The extractor hands itself to extractorOutput.seekMap, so getSeekPoints, isSeekable and
 * getDurationUs answer from the same fields that the index loaders and parseStream fill.
 */
public class AviExtractor implements Extractor, SeekMap {
   public static final String TAG = "b";
   /**
    * Codes of the two-character tag suffixes; read and loadIndexFromFile compare them with the
    * last two bytes of a chunk tag read as a big-endian short, so any stream number matches.
    */
   public static final int dbChunkId = Util.getIntegerCodeForString("db");
   public static final int dcChunkId = Util.getIntegerCodeForString("dc");
   public static final int wbChunkId = Util.getIntegerCodeForString("wb");
   public static final int maxStreamIndex = Util.getIntegerCodeForString("2");
   /**
    * The four-byte buffers are refilled by peekFully and readFully, which always write from index
    * 0 and rewind, so each one holds only the latest field; separate buffers keep one parsing
    * stage from clobbering another's bytes.
    */
   public final ParsableByteArray scratch = new ParsableByteArray(4);
   public final ParsableByteArray headerBuffer = new ParsableByteArray(4);
   public final ParsableByteArray streamHeaderBuffer = new ParsableByteArray(4);
   public final ParsableByteArray chunkBuffer = new ParsableByteArray(4);
   public final ParsableByteArray listBuffer = new ParsableByteArray(4);
   /**
    * Shared sample buffer, starting at 64 KiB and enlarged by readSampleData when a chunk is
    * bigger.
    */
   public final ParsableByteArray sampleBuffer = new ParsableByteArray(65536);
   public final PlaybackHost player;
   /**
    * Stream count from avih; read parses at most the first two stream lists, and chunk-tag checks
    * compare stream numbers against this count.
    */
   public int streamCount;
   /**
    * Set from the video stream header as length × scale / rate; it stays 0 when no video stream is
    * parsed.
    */
   public long durationUs;
   /**
    * First taken from the avih microseconds-per-frame field, then replaced by scale / rate of the
    * video stream header; it drives timeUs and the index times built from idx1.
    */
   public long frameDurationUs;
   /**
    * Starts as the avih total-frame count and is replaced by the length of whichever index is
    * adopted, which bounds sampleIndex on a pending seek.
    */
   public int frameCount;
   /**
    * Offset of the movi list-type field, found by findMoviList; idx1 offsets may be relative to it
    * and a broken file restarts at moviPosition + 4.
    */
   public long moviPosition;
   /**
    * Running presentation time: each video chunk adds frameDurationUs before output, audio chunks
    * reuse the current value, and seek overwrites it with the target time.
    */
   public long timeUs;
   public VideoPayloadReader videoReader;
   public RawPayloadReader audioReader;
   public MpegAudioChunkReader chunkReader;
   public FFmpegExtractorInvoke ffmpegInvoker;
   public ExtractorOutput extractorOutput;
   public Thread loadThread;
   /**
    * Set to 2 when f posts the background index load and to 0 when loadIndex fails; i returns it.
    */
   public int loadState;
   public String costInfo;
   public Uri uri;
   public boolean pendingSeek;
   /**
    * Set by parseStream when an indx chunk follows the video strf; it makes canLoadIndex false and
    * routes index loading to loadIndex.
    */
   public boolean isOpenDmlIndex;
   public boolean seekable;
   /**
    * Set when the file is shorter than the movi list claims; seeking then restarts at the start of
    * movi instead of using index offsets.
    */
   public boolean isBrokenMovie;
   public FrameIndex seekIndex;
   /**
    * Parser state for read: 1 main header, 2 stream lists, 3 index, 4 chunk data; the constructor
    * starts at 1.
    */
   public int readState;
   /**
    * Index entry of the next video chunk; seek sets it to a flagged entry and each video chunk
    * read with an index advances it by one.
    */
   public int sampleIndex;

   /**
    * player may be null; every use of it below is guarded, and without it canLoadIndex is false
    * and the FFmpeg branch of loadIndexFromFile is not taken.
    */
   public AviExtractor(PlaybackHost player) {
      this.readState = 1;
      this.seekIndex = new FrameIndex();
      this.player = player;
   }

   public void a() {
      ExtractorDefaults.a(this);
   }

   @Override
   public boolean sniff(ExtractorInput input) throws IOException {
      this.peekFully(input, this.scratch, 4);
      String riff = this.decodeUtf8(this.scratch.getData());
      if(!"RIFF".equals(riff)) {
         Log.e("b", "parse RIFF error=" + riff);
         return false;
      } else {
         this.peekFully(input, this.scratch, 4);
         // The RIFF size excludes the eight bytes of tag and size, so a stored 1000 logs a file
         // size of 1008.
         Log.d("b", "pass fileSize=" + (this.scratch.readLittleEndianInt() + 8));
         this.peekFully(input, this.scratch, 4);
         String signature = this.decodeUtf8(this.scratch.getData());
         if(!signature.contains("AVI")) {
            Log.e("b", "parse signature error=" + signature);
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
      // States 1 and 2 fall through to the next state within the same call; states 3 and 4 return
      // a result, using the Extractor values 0 to continue, 1 to seek and -1 for end of input.
      while(true) {
         switch(this.readState) {
         // Walks the avih chunk at fixed offsets: the counts given to k match the RIFF header and
         // the avih fields that are not kept, while microseconds per frame, total frames, stream
         // count, suggested buffer size, width and height are read in the order the standard
         // layout stores them.
         case 1: {
            DefaultExtractorInput headerListTag = (DefaultExtractorInput)input;
            this.uri = headerListTag.getUri();
            headerListTag.k(12, false);
            this.readFully(headerListTag, this.headerBuffer, 4);
            String streamIndex = this.decodeUtf8(this.headerBuffer.getData());
            if(!"LIST".equals(streamIndex)) {
               throw new ParserException("Parse header listTag error=" + streamIndex);
            }

            headerListTag.k(4, false);
            this.readFully(headerListTag, this.headerBuffer, 4);
            String index2 = this.decodeUtf8(this.headerBuffer.getData());
            if(!"hdrl".equals(index2)) {
               throw new ParserException("Parse header hdrl error=" + index2);
            }

            this.readFully(headerListTag, this.headerBuffer, 4);
            streamIndex = this.decodeUtf8(this.headerBuffer.getData());
            if(!"avih".equals(streamIndex)) {
               throw new ParserException("Parse header avih error=" + streamIndex);
            }

            headerListTag.k(4, false);
            this.readFully(headerListTag, this.headerBuffer, 4);
            // Microseconds per frame, so 40000 means 25 frames per second; parseStream later
            // overwrites it from the video stream rate.
            this.frameDurationUs = (long)this.headerBuffer.readLittleEndianInt();
            Log.d("b", "pass microSecPerFrame=" + this.frameDurationUs);
            headerListTag.k(12, false);
            this.readFully(headerListTag, this.headerBuffer, 4);
            this.frameCount = this.headerBuffer.readLittleEndianInt();
            Log.d("b", "pass totalFrames=" + this.frameCount);
            headerListTag.k(4, false);
            this.readFully(headerListTag, this.headerBuffer, 4);
            this.streamCount = this.headerBuffer.readLittleEndianInt();
            Log.d("b", "pass numOfStream=" + this.streamCount);
            this.readFully(headerListTag, this.headerBuffer, 4);
            Log.d("b", "pass suggestedBufferSize=" + this.headerBuffer.readLittleEndianInt());
            this.readFully(headerListTag, this.headerBuffer, 4);
            int width = this.headerBuffer.readLittleEndianInt();
            this.readFully(headerListTag, this.headerBuffer, 4);
            Log.d("b", "pass width=" + width + "--height=" + this.headerBuffer.readLittleEndianInt());
            headerListTag.k(16, false);
            this.readState = 2;
            continue;
         }
         case 2: {
            // A file whose avih claims no streams is rejected before any stream list is read.
            if(this.streamCount <= 0) {
               throw new ParserException("No any available stream=" + this.streamCount);
            }

            // Only two stream lists are parsed; a second call is made only when avih announces at
            // least two streams.
            this.parseStream(input);
            if(this.streamCount >= 2) {
               this.parseStream(input);
            }

            // Peeks rather than reads, so when the tag is not one of the optional ones the input
            // still sits on it for state 3.
            this.peekFully(input, this.streamHeaderBuffer, 4);

            // Skip optional chunks that follow the stream lists.
            for(String tag = this.decodeUtf8(this.streamHeaderBuffer.getData()); tag.equalsIgnoreCase("JUNK") || tag.equalsIgnoreCase("vprp") || tag.equalsIgnoreCase("strd") || tag.equalsIgnoreCase("strn") || tag.equalsIgnoreCase("ISFT"); tag = this.decodeUtf8(this.streamHeaderBuffer.getData())) {
               Log.d("b", "skip-->" + tag);
               DefaultExtractorInput skipInput = (DefaultExtractorInput)input;
               skipInput.k(4, false);
               this.readFully(input, this.streamHeaderBuffer, 4);
               int chunkSize = this.streamHeaderBuffer.readLittleEndianInt();
               // RIFF chunks are padded to even length, so a 7-byte chunk occupies 8 bytes.
               if(chunkSize % 2 == 1) {
                  ++chunkSize;
               }

               skipInput.k(chunkSize, false);
               this.peekFully(input, this.streamHeaderBuffer, 4);
            }

            // Called once both stream lists have registered their tracks, before any index or
            // sample work.
            this.extractorOutput.endTracks();
            this.readState = 3;
            continue;
         }
         // Tries index sources in turn: a FrameIndex cached under the input URI, then, when
         // canLoadIndex holds, locating movi only and leaving the index to f, and otherwise
         // loadIndexFromFile.
         case 3: {
            DefaultExtractorInput streamFCC2 = (DefaultExtractorInput)input;
            FrameIndex indexCache = null;
            Uri uri2 = streamFCC2.getUri();
            if(uri2 != null && !TextUtils.isEmpty(uri2.toString()) && ObjectCache.SingletonHolder.instance.get(uri2.toString()) != null) {
               Object list = ObjectCache.SingletonHolder.instance.get(uri2.toString());
               if(list instanceof FrameIndex) {
                  indexCache = (FrameIndex)list;
               }
            }

            // A cached index is adopted only if its offset array is non-empty; frameCount then
            // becomes that array's length and parsing goes straight to chunk data.
            if(indexCache != null && indexCache.b != null && indexCache.b.length != 0) {
               if(this.chunkReader != null && this.isOpenDmlIndex) {
                  // loadIndex stores the same value into the index's e and the reader's l for
                  // OpenDML files, so a cached index restores that reader setting.
                  this.chunkReader.l = indexCache.e;
               }

               this.seekable = true;
               this.frameCount = indexCache.b.length;
               this.seekIndex = indexCache;
               if(this.extractorOutput != null) {
                  this.extractorOutput.seekMap(this);
               }

               this.readState = 4;
               if(this.player != null) {
                  this.player.setSize(1, 2);
               }

               return 1;
            }

            boolean indexLoaded = false;
            if(this.canLoadIndex()) {
               // The start position is remembered so a failed search for movi can return the input
               // to it before loadIndexFromFile starts over.
               long startPosition = streamFCC2.position;
               try {
                  // On this path no index is built; seekIndex stays empty and seekable stays false
                  // until f runs loadIndex in the background.
                  this.findMoviList(streamFCC2);
                  if(this.extractorOutput != null) {
                     this.extractorOutput.seekMap(this);
                  }

                  this.readState = 4;
                  if(this.player != null) {
                     this.player.setSize(2, 2);
                  }

                  indexLoaded = true;
               } catch (Exception ignored) {
                  // The input's position field and peek state are reset together with seek, the
                  // same three steps used when jumping to the idx1 list.
                  streamFCC2.seek(startPosition);
                  streamFCC2.position = startPosition;
                  streamFCC2.resetPeekPosition();
               }
            }

            if(!indexLoaded) {
               this.loadIndexFromFile(streamFCC2, uri2);
            }

            if(uri2 != null && uri2.toString() != null) {
               // Stores the current index under the URI; an index left empty by the canLoadIndex
               // path is stored too, but the cache check above never adopts one without offsets.
               ObjectCache.objects.put(uri2.toString(), this.seekIndex);
            }

            return 1;
         }
         case 4: {
            DefaultExtractorInput chunkFCC = (DefaultExtractorInput)input;
            long position = chunkFCC.position;
            // A negative length means unknown, in which case this end check never fires.
            if(chunkFCC.getLength() >= 0L && position >= chunkFCC.getLength()) {
               return -1;
            }

            if(this.pendingSeek) {
               this.pendingSeek = false;
               // A target outside 0 to frameCount - 1 is dropped, leaving the input where it is.
               if(this.sampleIndex < 0 || this.sampleIndex >= this.frameCount) {
                  return 1;
               }

               long targetPosition;
               if(!this.isBrokenMovie && this.seekIndex.b != null) {
                  targetPosition = this.seekIndex.b[this.sampleIndex];
               } else {
                  // Without a usable index the seek restarts at the first chunk, four bytes after
                  // the movi list-type field.
                  targetPosition = this.moviPosition + 4L;
               }

               // Targets behind the input or too far ahead are reached by repositioning.
               long skipLength = targetPosition - position;
               // With 262144 as the limit, a target 100000 bytes ahead is passed to k on the
               // current input, while one 300000 bytes ahead or any earlier target is set in
               // seekPosition and 1 is returned so the caller repositions.
               if(skipLength < 0L || skipLength >= 262144L) {
                  seekPosition.position = targetPosition;
                  return 1;
               }

               chunkFCC.k((int)skipLength, false);
            }

            // The raw tag is copied to headerBuffer for the byte checks below; i is its second
            // byte and chunkFCC1 its last two bytes as a big-endian short.
            this.readFully(input, this.chunkBuffer, 4);
            System.arraycopy(this.chunkBuffer.getData(), 0, this.headerBuffer.getData(), 0, 4);
            this.chunkBuffer.skipBytes(1);
            int i = this.chunkBuffer.readUnsignedByte();
            short chunkFCC1 = this.chunkBuffer.readShort();
            this.readFully(input, this.chunkBuffer, 4);
            int chunkSize = this.chunkBuffer.readLittleEndianInt();
            // An empty chunk of the kind tested here still advances timeUs by one frame duration,
            // so later frames keep their times; the call returns without padding handling.
            if(chunkSize <= 0) {
               byte[] data = this.headerBuffer.getData();
               if(data[2] == 100 && data[3] == 99) {
                  this.timeUs += this.frameDurationUs;
               }

               Log.d("b", "chunkType=" + chunkFCC1 + "--chunkSize=" + chunkSize);
               return 0;
            }

            // Every break out of this block goes on to the padding check for odd chunk sizes.
            consume: {
               if(chunkFCC1 != dbChunkId && chunkFCC1 != dcChunkId) {
                  // i is the tag's second byte, so against the code of the string 2 a tag numbered
                  // 00 or 01 passes the check and higher stream numbers do not.
                  if(chunkFCC1 == wbChunkId && i < maxStreamIndex) {
                     if(this.audioReader != null) {
                        // chunkReader exists only when the audio strf had codec tag 85; other
                        // audio formats take the plain branch below.
                        MpegAudioChunkReader reader = this.chunkReader;
                        if(reader != null) {
                           long sampleTimeUs = this.timeUs;
                           // The first chunks are probed for an MPEG audio frame header.
                           int probeCount = reader.f;
                           // Each of the first two chunks increments f and peeks four bytes; when
                           // setForHeaderData accepts them, g is incremented and the chunk goes to
                           // reader.a, and h becomes true once g reaches 2, after which every
                           // chunk takes that path.
                           if(probeCount < 2) {
                              reader.f = probeCount + 1;
                              chunkFCC.peekFully(reader.a.getData(), 0, 4, false);
                              if(reader.b.setForHeaderData(cn.bingoogolapple.qrcode.core.a.readBigEndianInt(reader.a.getData()))) {
                                 ++reader.g;
                                 reader.a(input, chunkSize, this.audioReader, sampleTimeUs);
                                 reader.h = reader.g == 2;
                                 break consume;
                              }
                           }

                           if(reader.h) {
                              reader.a(input, chunkSize, this.audioReader, sampleTimeUs);
                           } else {
                              int remaining;
                              // seek sets d, so the first audio chunk after a seek searches for a
                              // header before any frame is output.
                              if(reader.d) {
                                 // Resynchronize on the next matching frame header.
                                 reader.d = false;
                                 int frameLength = reader.e;
                                 chunkFCC.resetPeekPosition();
                                 int skipped = 0;
                                 // Scans the chunk one byte at a time: a candidate matches when
                                 // its bits outside 0x1f3ff equal those of the stored header c,
                                 // or, while c is 0, when its frame size equals e; a size of -1
                                 // from getFrameSize rules the candidate out.
                                 while(skipped != chunkSize) {
                                    if(!chunkFCC.peekFully(reader.a.getData(), 0, 4, true)) {
                                       throw new EOFException();
                                    }

                                    reader.a.setPosition(0);
                                    int header = reader.a.readInt();
                                    boolean matches = (~0x1f3ff & header) == (reader.c & ~0x1f3ffL);
                                    int frameSize = MpegAudioUtil.getFrameSize(header);
                                    if(reader.c == 0 && frameSize == frameLength) {
                                       matches = true;
                                    }

                                    if(matches && frameSize != -1) {
                                       reader.b.setForHeaderData(header);
                                       reader.c = header;
                                       chunkFCC.resetPeekPosition();
                                       break;
                                    }

                                    ++skipped;
                                    // Each rejected byte is counted and passed to k, so skipped
                                    // equals the bytes consumed before the match.
                                    chunkFCC.k(1, false);
                                 }

                                 remaining = chunkSize - skipped;
                                 // If the whole chunk was scanned without a match, d is set again
                                 // so the search continues in the next chunk.
                                 if(remaining <= 0) {
                                    reader.d = true;
                                    break consume;
                                 }
                              } else {
                                 remaining = chunkSize;
                              }

                              // Output whole frames and keep a partial frame for the next chunk.
                              int pending = reader.i.bytesLeft();
                              int total;
                              while(true) {
                                 total = remaining + pending;
                                 int frameLength = reader.e;
                                 if(total < frameLength) {
                                    break;
                                 }

                                 boolean complete = chunkFCC.h(reader.i.getData(), pending, frameLength - pending, true);
                                 reader.i.setPosition(0);
                                 reader.i.setLimit(reader.e);
                                 if(complete) {
                                    // A frame is output only when h returns true for the fetched
                                    // bytes.
                                    this.audioReader.a(reader.i, sampleTimeUs, 1);
                                 }

                                 // Once pending bytes have been merged into a frame, the count
                                 // continues from the combined total so the frame length is taken
                                 // off both parts together.
                                 if(pending > 0) {
                                    remaining = total;
                                 }

                                 remaining -= reader.e;
                                 pending = 0;
                              }

                              if(remaining > 0) {
                                 chunkFCC.h(reader.i.getData(), pending, remaining, true);
                                 reader.i.setPosition(0);
                                 reader.i.setLimit(total);
                              }
                           }
                        } else {
                           // Without a chunk reader the whole chunk is one sample at the current
                           // timeUs, which only video chunks advance.
                           this.audioReader.a(this.readSampleData(input, chunkSize), this.timeUs, 1);
                        }
                     } else {
                        // With no audio track, audio chunks are passed to k unread.
                        chunkFCC.k(chunkSize, false);
                     }
                  } else {
                     byte[] data = this.headerBuffer.getData();
                     // parseTwoDigits returns 100 for non-digit bytes, so the stream-number checks
                     // below fail for tags without digits there.
                     int streamIndex = this.parseTwoDigits(data, 2);
                     // Four fixed tag patterns, the first also requiring a stream number below
                     // streamCount, are passed whole to k, and the call returns without padding
                     // handling.
                     if(data[0] == 105 && data[1] == 120 && streamIndex < this.streamCount || data[0] == 74 && data[1] == 85 && data[2] == 78 && data[3] == 75 || data[0] == 105 && data[1] == 100 && data[2] == 120 && data[3] == 49 || data[0] == 105 && data[1] == 110 && data[2] == 100 && data[3] == 120) {
                        chunkFCC.k(chunkSize, false);
                        return 0;
                     } else {
                        boolean skip = true;
                        // The first pattern passes only four bytes to k, the next two pass the
                        // whole chunk or 56 bytes when the stream number is below streamCount, and
                        // the last passes 28 bytes; any match returns 0 at once.
                        if(data[0] == 76 && data[1] == 73 && data[2] == 83 && data[3] == 84) {
                           skip = false;
                           chunkFCC.k(4, false);
                        } else {
                           streamIndex = this.parseTwoDigits(data, 0);
                           if(data[2] == 105 && data[3] == 120 && streamIndex < this.streamCount) {
                              skip = false;
                              chunkFCC.k(chunkSize, false);
                           } else if(data[2] == 119 && data[3] == 99 && streamIndex < this.streamCount) {
                              skip = false;
                              chunkFCC.k(56, false);
                           } else if(data[0] == 82 && data[1] == 73 && data[2] == 70 && data[3] == 70) {
                              skip = false;
                              chunkFCC.k(28, false);
                           }
                        }

                        if(!skip) {
                           return 0;
                        }

                        // An unrecognised chunk reaching or passing the input length ends
                        // extraction instead of being handed to k.
                        if(chunkFCC.position + (long)chunkSize >= chunkFCC.getLength()) {
                           return -1;
                        }

                        chunkFCC.k(chunkSize, false);
                     }
                  }
               } else {
                  // The time is advanced before output, so with 40000 µs per frame the first video
                  // chunk read from the start gets 40000 and the second 80000.
                  this.timeUs += this.frameDurationUs;
                  int isAlign = 1;
                  // isAlign comes from the index flag for this chunk and defaults to 1 when there
                  // is no index or it has run out; sampleIndex advances only while index entries
                  // remain.
                  if(this.seekIndex.c != null && this.sampleIndex < this.seekIndex.c.length) {
                     isAlign = this.seekIndex.c[this.sampleIndex];
                     ++this.sampleIndex;
                  }

                  this.videoReader.a(this.readSampleData(input, chunkSize), this.timeUs, isAlign);
               }
            }

            if(chunkSize % 2 == 1) {
               // Peeks one byte after an odd-sized chunk and passes it to k only when it is zero,
               // so a 1001-byte chunk followed by a zero pad byte ends on the next tag.
               this.peekFully(input, this.scratch, 1);
               if(this.scratch.getData()[0] == 0) {
                  chunkFCC.k(1, false);
               }
            }

            return 0;
         }
         default:
            // States above 4 return 0 without doing anything; a state of 0 or below throws.
            if(this.readState > 4) {
               return 0;
            }

            throw new IllegalStateException("no such state to read in AviExtractor...");
         }
      }
   }

   @Override
   public void init(ExtractorOutput output) {
      this.extractorOutput = output;
   }

   public String e(long timeUs) {
      return ExtractorDefaults.d(this, timeUs);
   }

   public void f() {
      // Posts at most one background load: not once loadThread is set, not when an index is
      // already seekable, and not when canLoadIndex fails; loadState becomes 2 before the task
      // runs.
      if(this.loadThread == null && !this.seekable && this.canLoadIndex()) {
         this.loadState = 2;
         NormalTaskRunner.post(new NormalTask() {
            @Override
            public void run() {
               // The worker thread is recorded so release can interrupt it.
               AviExtractor.this.loadThread = Thread.currentThread();

               try {
                  long e = SystemClock.elapsedRealtime();
                  AviExtractor.this.loadIndex(AviExtractor.this.uri);
                  long cost = SystemClock.elapsedRealtime() - e;
                  ExtractorOutput output = AviExtractor.this.extractorOutput;
               } catch (IOException ex) {
                  // A failure only resets loadState to 0; the extractor stays unseekable.
                  AviExtractor.this.loadState = 0;
                  Log.e("b", "load index error=" + ex.toString());
               }

            }
         });
      }
   }

   @Override
   public long getDurationUs() {
      return this.durationUs;
   }

   @Override
   public SeekMap.SeekPoints getSeekPoints(long timeUs) {
      int frameCount = this.frameCount;
      if(this.seekable && this.seekIndex != null && this.seekIndex.a != null && this.seekIndex.b != null) {
         int frameIndex = Util.binarySearchFloor(this.seekIndex.a, timeUs, true, true);
         SeekPoint[] list;
         if(this.seekIndex.a[frameIndex] < timeUs && frameIndex != frameCount - 1) {
            list = new SeekPoint[]{new SeekPoint(this.seekIndex.a[frameIndex], this.seekIndex.b[frameIndex]), new SeekPoint(this.seekIndex.a[frameIndex + 1], this.seekIndex.b[frameIndex + 1])};
            return new SeekMap.SeekPoints(list[0], list[1]);
         } else {
            list = new SeekPoint[]{new SeekPoint(this.seekIndex.a[frameIndex], this.seekIndex.b[frameIndex])};
            return new SeekMap.SeekPoints(list[0]);
         }
      } else {
         return new SeekMap.SeekPoints(new SeekPoint(0L, 0L));
      }
   }

   public void h(int startTime, int endTime) {
      ExtractorDefaults.e(this, startTime, endTime);
   }

   public int i() {
      return this.loadState;
   }

   @Override
   public boolean isSeekable() {
      return this.seekable;
   }

   public boolean j() {
      return ExtractorDefaults.c(this);
   }

   public final String decodeUtf8(byte[] byteArray) {
      // Decodes the whole array, so a four-byte buffer always yields a four-character string
      // whatever length was last filled; null or empty arrays give an empty string.
      return byteArray == null?"":(byteArray.length == 0?"":new String(byteArray, Charset.forName("UTF-8")));
   }

   public final boolean canLoadIndex() {
      // True only with a player whose index mode is 0, a file without an OpenDML index and an
      // attached output; read, f and state 3 all depend on it.
      return this.player != null && this.player.getIndexMode() == 0 && !this.isOpenDmlIndex && this.extractorOutput != null;
   }

   /**
    * Walks chunks from the current position until a LIST of type movi is found, records the
    * list-type field's offset in moviPosition and returns the list's size field, which includes
    * those four type bytes. For another LIST of size 100 the type has already been read, so 96 is
    * passed to k.
    */
   public final int findMoviList(ExtractorInput input) throws IOException {
      int moviSize = 0;
      String listTag = "";

      while(!"movi".equals(listTag)) {
         this.readFully(input, this.listBuffer, 4);
         String tempTag = this.decodeUtf8(this.listBuffer.getData());
         Log.d("b", "movieLIST=" + tempTag);
         this.readFully(input, this.listBuffer, 4);
         int chunkSize = this.listBuffer.readLittleEndianInt();
         if("LIST".equals(tempTag)) {
            this.readFully(input, this.listBuffer, 4);
            String listType = this.decodeUtf8(this.listBuffer.getData());
            Log.d("b", "tempTag=" + listType);
            if("movi".equals(listType)) {
               this.moviPosition = ((DefaultExtractorInput)input).position - 4L;
               listTag = listType;
               moviSize = chunkSize;
               continue;
            }

            chunkSize -= 4;
         }

         ((DefaultExtractorInput)input).k(chunkSize, false);
      }

      return moviSize;
   }

   private static int aacFrequencyIndex(int sampleRate) {
      // Nearest-rate lookup; strict comparison keeps the earlier entry on a tie, so 46050, equally
      // far from 48000 and 44100, gives index 3, and 44000 gives index 4.
      int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
      int best = 0;
      for(int i = 1; i < rates.length; ++i) {
         if(Math.abs(rates[i] - sampleRate) < Math.abs(rates[best] - sampleRate)) {
            best = i;
         }
      }

      return best;
   }

   public final int parseTwoDigits(byte[] chunkInfo, int startIndex) {
      // Two decimal digit characters give 0 to 99, for example 0 and 7 give 7; any other byte
      // gives 100, above any stream count the callers compare against here.
      return chunkInfo[startIndex] >= 48 && chunkInfo[startIndex] <= 57 && chunkInfo[startIndex + 1] >= 48 && chunkInfo[startIndex + 1] <= 57?(chunkInfo[startIndex] - 48) * 10 + (chunkInfo[startIndex + 1] - 48):100;
   }

   public final boolean loadIndexFromFile(ExtractorInput input, Uri sourceUri) throws IOException {
      // The FFmpeg branch is taken only with an active player, FFmpegChecker reporting
      // availability and a local file URI with a path; otherwise OpenDML files still go to
      // loadIndex and the rest parse idx1 from the file.
      if(this.player == null || !this.player.isActive() || !FFmpegChecker.isAvailable() || sourceUri == null || TextUtils.isEmpty(sourceUri.getPath()) || !Util.isLocalFileUri(sourceUri)) {
         if(this.isOpenDmlIndex) {
            this.loadIndex(sourceUri);
         } else {
            int moviSize = this.findMoviList(input);
            DefaultExtractorInput indexInput = (DefaultExtractorInput)input;
            boolean isBroken = false;
            // When the movi list would extend past the input length, no idx1 is read and an
            // unseekable map with the stream duration is published instead.
            if(indexInput.getLength() < this.moviPosition + (long)moviSize) {
               Log.d("b", "is broken movie");
               this.extractorOutput.seekMap(new SeekMap.Unseekable(this.durationUs, 0L));
               this.isBrokenMovie = true;
               this.readState = 4;
               isBroken = true;
            }

            if(!isBroken) {
               Uri i = indexInput.getUri();
               // moviSize - 4 covers the list payload after the type field already read; for a
               // non-local URI that count goes to k, while a local file is repositioned to the
               // same spot directly.
               if(i != null && !Util.isLocalFileUri(i)) {
                  indexInput.k(moviSize - 4, false);
               } else {
                  long indexPosition = indexInput.position + (long)moviSize - 4L;
                  indexInput.seek(indexPosition);
                  indexInput.position = indexPosition;
                  indexInput.resetPeekPosition();
               }

               this.readFully(input, this.listBuffer, 4);
               String indexTag = this.decodeUtf8(this.listBuffer.getData());
               if(!"idx1".equals(indexTag)) {
                  throw new ParserException("Parse index indexLIST error=" + indexTag + "--index20=" + this.isOpenDmlIndex);
               }

               this.readFully(input, this.listBuffer, 4);
               int indexLen = this.listBuffer.readLittleEndianInt();
               // The idx1 size must be non-negative and, when the length is known, fit in the
               // bytes left; the whole index is then read into one buffer.
               if(indexLen < 0 || indexInput.getLength() >= 0L && (long)indexLen > indexInput.getLength() - indexInput.position) {
                  throw new ParserException("Parse index idx1 size error=" + indexLen);
               }

               ParsableByteArray indexBuffer = new ParsableByteArray(indexLen);
               this.readFully(input, indexBuffer, indexLen);
               // Arrays are sized by the avih frame count and trimmed below if fewer video entries
               // are found.
               this.seekIndex.b = new long[this.frameCount];
               this.seekIndex.d = new int[this.frameCount];
               this.seekIndex.a = new long[this.frameCount];
               this.seekIndex.c = new int[this.frameCount];
               long mMoviFrameOffset = this.moviPosition;
               int bytesHasRead = 0;
               boolean correct = true;
               int frameIndex = 0;

               // Each idx1 entry is 16 bytes: chunk id, flags, offset and size. Non-video entries
               // consume 2 + 2 + 12 bytes and video ones 2 + 2 + 1 + 3 + 4 + 4, so both stay
               // aligned; only the low flag byte is read.
               for(; bytesHasRead + 16 <= indexLen && frameIndex < this.frameCount; bytesHasRead += 16) {
                  indexBuffer.skipBytes(2);
                  short chunkId = indexBuffer.readShort();
                  if(chunkId != dbChunkId && chunkId != dcChunkId) {
                     indexBuffer.skipBytes(12);
                  } else {
                     int flags = indexBuffer.readUnsignedByte();
                     indexBuffer.skipBytes(3);
                     int moviOffset = indexBuffer.readLittleEndianInt();
                     int size = indexBuffer.readLittleEndianInt();
                     // The first entry tells whether offsets are absolute or relative to the movi list.
                     if(correct) {
                        correct = false;
                        // With moviPosition 2048, a first offset of 2052 marks absolute offsets
                        // and nothing is added, while a first offset of 4 marks relative ones and
                        // 2048 is added to every entry, giving 2052.
                        if((long)moviOffset == this.moviPosition + 4L) {
                           mMoviFrameOffset = 0L;
                        }
                     }

                     this.seekIndex.d[frameIndex] = size;
                     this.seekIndex.b[frameIndex] = (long)moviOffset + mMoviFrameOffset;
                     // Times assume a constant frame rate from zero, so entry n gets n ×
                     // frameDurationUs.
                     this.seekIndex.a[frameIndex] = this.frameDurationUs * (long)frameIndex;
                     // Flag bit 16 sets the entry's c value to 1, which seek tests with & 1 when
                     // choosing a target.
                     this.seekIndex.c[frameIndex] = (flags & 16) > 0?1:0;
                     ++frameIndex;
                  }
               }

               // When fewer video entries than frameCount were found, frameCount and all four
               // arrays shrink to that many.
               if(frameIndex > 0 && frameIndex < this.frameCount) {
                  this.frameCount = frameIndex;
                  this.seekIndex.b = Arrays.copyOf(this.seekIndex.b, frameIndex);
                  this.seekIndex.d = Arrays.copyOf(this.seekIndex.d, frameIndex);
                  this.seekIndex.a = Arrays.copyOf(this.seekIndex.a, frameIndex);
                  this.seekIndex.c = Arrays.copyOf(this.seekIndex.c, frameIndex);
               }

               this.seekable = true;
               Log.d("b", "bytesHasRead=" + bytesHasRead + "--indexLen=" + indexLen);
            }

            if(this.extractorOutput != null) {
               this.extractorOutput.seekMap(this);
            }

            this.readState = 4;
         }

         if(this.player != null && !this.isOpenDmlIndex) {
            this.player.setSize(2, 2);
         }

         return true;
      } else {
         // The FFmpeg index path; costInfo from loadIndex is passed to the player afterwards.
         this.loadIndex(sourceUri);
         this.player.setErrorSource(this.costInfo);
         this.player.setSize(3, 2);
         return true;
      }
   }

   /**
    * Builds the index through FFmpegExtractorInvoke, using the player's context and stream details
    * when a player exists, and adopts the offset, time and flag arrays of the returned
    * IndexMetadata directly. Any exception, including a null URI, sets loadState to 0 and is
    * rethrown as IOException.
    */
   public boolean loadIndex(Uri indexUri) throws IOException {
      try {
         long e = System.currentTimeMillis();
         FFmpegExtractorInvoke invoke = new FFmpegExtractorInvoke(this.player != null ? this.player.getContext() : null);
         this.ffmpegInvoker = invoke;
         if(this.player != null) {
            invoke.b(indexUri.getPath(), this.player.getRotation(), this.player.getTotalDuration(), this.player.getSampleCount(), this.player.getBitrateLong(), null);
         } else {
            invoke.b(indexUri.getPath(), 0, 0L, 0, 0L, null);
         }

         IndexMetadata metadata = this.ffmpegInvoker.e();
         if(this.extractorOutput != null) {
            this.extractorOutput.seekMap(this);
         }

         // Two cost figures from the metadata, joined with an underscore.
         this.costInfo = metadata.initExtractorCostTime + "_" + metadata.loadIndexCostTime;
         long[] offsetArray = metadata.offsetArray;
         this.frameCount = offsetArray.length;
         this.seekIndex.b = offsetArray;
         this.seekIndex.a = metadata.timeArray;
         this.seekIndex.c = metadata.flagArray;
         android.util.Log.e("b", "pass openDML index, time=" + (System.currentTimeMillis() - e));
         this.seekable = true;
         this.readState = 4;
         if(this.chunkReader != null) {
            // Count how many of the first frames are nearly adjacent in the file.
            int count = 0;
            // With offsets 0, 110, 220 and 330 and sizes 100, 105 and 90, the gaps are 10, 5 and
            // 20; only one is at most 9, so count is 1 and the frames do not count as adjacent.
            // Fewer than four offsets leave count at 0.
            if(metadata.offsetArray.length >= 4) {
               long frameSize0 = metadata.offsetArray[1] - metadata.offsetArray[0] - (long)metadata.sizeArray[0];
               long frameSize1 = metadata.offsetArray[2] - metadata.offsetArray[1] - (long)metadata.sizeArray[1];
               long frameSize2 = metadata.offsetArray[3] - metadata.offsetArray[2] - (long)metadata.sizeArray[2];
               if(frameSize0 <= 9L) {
                  ++count;
               }

               if(frameSize1 <= 9L) {
                  ++count;
               }

               if(frameSize2 <= 9L) {
                  ++count;
               }
            }

            // Files without an OpenDML index always set l; OpenDML files set l and the index's e
            // only when fewer than two gaps are small.
            if(!this.isOpenDmlIndex) {
               this.chunkReader.l = true;
            } else {
               boolean adjacent = count >= 2;
               this.chunkReader.l = !adjacent;
               this.seekIndex.e = !adjacent;
            }
         }

         return true;
      } catch (Exception ex) {
         this.loadState = 0;
         Log.e("b", "loadIndex error=" + ex.toString());
         throw new IOException("loadIndex error=" + ex.toString());
      }
   }

   /**
    * Reads one stream list; a chunk that is not a LIST is passed whole to k and yields no track.
    * For a LIST, b receives the list size, c the strh size and a the stream type.
    */
   public final void parseStream(ExtractorInput input) throws IOException {
      StreamListHeader streamFCC = new StreamListHeader();
      this.readFully(input, this.streamHeaderBuffer, 4);
      String fcc = this.decodeUtf8(this.streamHeaderBuffer.getData());
      this.readFully(input, this.streamHeaderBuffer, 4);
      int chunkSize = this.streamHeaderBuffer.readLittleEndianInt();
      if(!"LIST".equals(fcc)) {
         ((DefaultExtractorInput)input).k(chunkSize, false);
         streamFCC = null;
      } else {
         this.readFully(input, this.streamHeaderBuffer, 4);
         fcc = this.decodeUtf8(this.streamHeaderBuffer.getData());
         if(!"strl".equals(fcc)) {
            throw new ParserException("Parse stream strl error=" + fcc);
         }

         this.readFully(input, this.streamHeaderBuffer, 4);
         fcc = this.decodeUtf8(this.streamHeaderBuffer.getData());
         if(!"strh".equals(fcc)) {
            throw new ParserException("Parse stream strh error=" + fcc);
         }

         this.readFully(input, this.streamHeaderBuffer, 4);
         int strhSize = this.streamHeaderBuffer.readLittleEndianInt();
         this.readFully(input, this.streamHeaderBuffer, 4);
         fcc = this.decodeUtf8(this.streamHeaderBuffer.getData());
         streamFCC.b = chunkSize;
         streamFCC.c = strhSize;
         streamFCC.a = fcc;
      }

      if(streamFCC == null) {
         return;
      }

      String mimeType;
      if("vids".equalsIgnoreCase(streamFCC.a)) {
         int strhSize = streamFCC.c;
         int listSize = streamFCC.b;
         // The strh fields after the type are read in standard order: handler, 12 bytes passed to
         // k, scale, rate, 4 bytes to k, then length; those come to 36 bytes, so strhSize - 36 is
         // what remains of strh.
         this.readFully(input, this.streamHeaderBuffer, 4);
         fcc = this.decodeUtf8(this.streamHeaderBuffer.getData());
         Log.d("b", "pass cvid=" + fcc);
         DefaultExtractorInput streamInput = (DefaultExtractorInput)input;
         streamInput.k(12, false);
         this.readFully(input, this.streamHeaderBuffer, 4);
         int scale = this.streamHeaderBuffer.readLittleEndianInt();
         this.readFully(input, this.streamHeaderBuffer, 4);
         int rate = this.streamHeaderBuffer.readLittleEndianInt();
         Log.d("b", "pass scale=" + scale + "--rate=" + rate);
         streamInput.k(4, false);
         this.readFully(input, this.streamHeaderBuffer, 4);
         int streamLen = this.streamHeaderBuffer.readLittleEndianInt();
         Log.d("b", "pass streamLen=" + streamLen);
         streamInput.k(strhSize - 36, false);
         this.readFully(input, this.streamHeaderBuffer, 4);
         String strfTag = this.decodeUtf8(this.streamHeaderBuffer.getData());
         if(!"strf".equals(strfTag)) {
            throw new ParserException("Parse stream strf error=" + strfTag);
         }

         this.readFully(input, this.streamHeaderBuffer, 4);
         int strfSize = this.streamHeaderBuffer.readLittleEndianInt();
         // The strf fields read here occupy 16 bytes, hence strfSize - 16 for the rest.
         this.readFully(input, this.streamHeaderBuffer, 4);
         Log.d("b", "biSize=" + this.streamHeaderBuffer.readLittleEndianInt());
         this.readFully(input, this.streamHeaderBuffer, 4);
         int width = this.streamHeaderBuffer.readLittleEndianInt();
         this.readFully(input, this.streamHeaderBuffer, 4);
         int height = this.streamHeaderBuffer.readLittleEndianInt();
         Log.d("b", "pass biWidth=" + width + "--biHeight=" + height);
         this.readFully(input, this.streamHeaderBuffer, 2);
         short planes = this.streamHeaderBuffer.readLittleEndianShort();
         this.readFully(input, this.streamHeaderBuffer, 2);
         short bitCount = this.streamHeaderBuffer.readLittleEndianShort();
         Log.d("b", "pass biPlanes=" + planes + "--bitCount=" + bitCount);
         streamInput.k(strfSize - 16, false);
         // Peeked rather than read, so the indx chunk stays in place and is covered by the count
         // passed to k next.
         this.peekFully(input, this.streamHeaderBuffer, 4);
         String index2Peek = this.decodeUtf8(this.streamHeaderBuffer.getData());
         if("indx".equalsIgnoreCase(index2Peek)) {
            this.isOpenDmlIndex = true;
            Log.d("b", "is index2.0=" + index2Peek);
         }

         // The list size counts the strl type, both chunk headers and both payloads, so listSize -
         // strfSize - strhSize - 20 is whatever follows strf; for 1000, 40 and 56 that is 884.
         streamInput.k(listSize - strfSize - strhSize - 20, false);
         // Handlers rejected by VideoPayloadReader.f throw UnsupportedFormatException; accepted
         // ones without a MIME mapping below end in IllegalArgumentException.
         if(!VideoPayloadReader.f(fcc)) {
            throw new PayloadReader.UnsupportedFormatException("don\'t support mimeType-->" + fcc);
         } else {
            if(fcc.length() == 0) {
               mimeType = null;
            } else if(VideoPayloadReader.e(fcc)) {
               mimeType = "video/mp4v-es";
            } else if(!"H264".equalsIgnoreCase(fcc) && !"X264".equalsIgnoreCase(fcc)) {
               if(!"MJPG".equalsIgnoreCase(fcc) && !"GPJM".equalsIgnoreCase(fcc)) {
                  if("H263".equalsIgnoreCase(fcc)) {
                     mimeType = "video/3gpp";
                  } else if("dvsd".equalsIgnoreCase(fcc)) {
                     mimeType = "video/dvsd";
                  } else if("mp42".equalsIgnoreCase(fcc)) {
                     mimeType = "video/mp42";
                  } else if("mp43".equalsIgnoreCase(fcc) || "div3".equalsIgnoreCase(fcc) || "div4".equalsIgnoreCase(fcc) || "3vid".equalsIgnoreCase(fcc)) {
                     mimeType = "video/mp43";
                  } else if("cvid".equalsIgnoreCase(fcc)) {
                     mimeType = "video/cvid";
                  } else if("mpng".equalsIgnoreCase(fcc)) {
                     mimeType = "video/mpng";
                  } else if("iv50".equalsIgnoreCase(fcc)) {
                     mimeType = "video/iv50";
                  } else if("msvc".equalsIgnoreCase(fcc) || "CRAM".equalsIgnoreCase(fcc)) {
                     mimeType = "video/msvc";
                  } else if("cuvc".equalsIgnoreCase(fcc)) {
                     mimeType = "video/cuvc";
                  } else if("tscc".equalsIgnoreCase(fcc)) {
                     mimeType = "video/tscc";
                  } else if(!"MRLE".equalsIgnoreCase(fcc) && !"RLE ".equalsIgnoreCase(fcc)) {
                     if("VP80".equalsIgnoreCase(fcc)) {
                        mimeType = "video/x-vnd.on2.vp8";
                     } else if("MPEG".equalsIgnoreCase(fcc) || "mpg1".equals(fcc)) {
                        mimeType = "video/mpeg";
                     } else if("mpg2".equalsIgnoreCase(fcc)) {
                        mimeType = "video/mpeg2";
                     } else if("FLV1".equalsIgnoreCase(fcc)) {
                        mimeType = "video/flv";
                     } else if("WMV1".equalsIgnoreCase(fcc)) {
                        mimeType = "video/wmv1";
                     } else {
                        mimeType = "";
                     }
                  } else {
                     mimeType = "video/mrle";
                  }
               } else {
                  mimeType = "video/mjpg";
               }
            } else {
               mimeType = "video/avc";
            }

            if(mimeType != null && mimeType.length() != 0) {
               Log.d("b", "mimeType=" + mimeType);
               float frameRate;
               // rate / scale gives the frame rate, so scale 1001 and rate 30000 give about 29.97;
               // a non-positive field or a result above 60 falls back to 25.
               if(scale > 0 && rate > 0) {
                  frameRate = (float)rate / (float)scale;
               } else {
                  frameRate = 25.0F;
               }

               if(frameRate > 60.0F) {
                  frameRate = 25.0F;
               }

               ArrayList<byte[]> initializationData;
               if("tscc".equalsIgnoreCase(fcc)) {
                  initializationData = new ArrayList<>();
                  // tscc gets bitCount as two big-endian bytes of initialization data.
                  initializationData.add(new byte[]{(byte)(bitCount >> 8 & 255), (byte)(bitCount & 255)});
               } else {
                  initializationData = null;
               }

               // Track id 0 with the video track type.
               TrackOutput videoTrack = this.extractorOutput.track(0, 2);
               Format format = Format.createVideoSampleFormat(null, mimeType, null, -1, -1, width, height, frameRate, initializationData, -1, 1.0F, null);
               videoTrack.format(format);

               this.videoReader = new VideoPayloadReader(videoTrack, fcc);
               // scale / rate is seconds per frame: scale 1, rate 25 and length 1500 give 0.04 s,
               // a duration of 60000000 µs and frameDurationUs 40000, replacing the avih value.
               float frameDuration = (float)scale / (float)rate;
               this.durationUs = (long)((float)streamLen * frameDuration * 1000000.0F);
               this.frameDurationUs = (long)(frameDuration * 1000000.0F);
            } else {
               throw new IllegalArgumentException("mimeType is null...");
            }
         }
      } else if("auds".equalsIgnoreCase(streamFCC.a)) {
         int strhSize = streamFCC.c;
         int listSize = streamFCC.b;
         this.readFully(input, this.streamHeaderBuffer, 4);
         byte[] handlerData = this.streamHeaderBuffer.getData();
         if(handlerData == null || handlerData.length < 1) {
            throw new IllegalArgumentException("this byteArray must not be null or empty");
         }

         StringBuilder audioCvid = new StringBuilder();
         // The handler bytes are turned into hex only for the log line.
         for(byte value : handlerData) {
            int unsignedValue = value & 255;
            if(unsignedValue < 16) {
               audioCvid.append("0");
            }

            audioCvid.append(Integer.toHexString(unsignedValue));
         }

         Log.d("b", "pass audioCvid=" + audioCvid.toString().toLowerCase());
         DefaultExtractorInput audioInput = (DefaultExtractorInput)input;
         // Same strh layout as video: 12 + scale + rate + 8 bytes make 36, so strhSize - 36 is the
         // rest.
         audioInput.k(12, false);
         this.readFully(input, this.streamHeaderBuffer, 4);
         int audioScale = this.streamHeaderBuffer.readLittleEndianInt();
         this.readFully(input, this.streamHeaderBuffer, 4);
         Log.d("b", "pass audioScale=" + audioScale + "--audioRate=" + this.streamHeaderBuffer.readLittleEndianInt());
         audioInput.k(8, false);
         audioInput.k(strhSize - 36, false);
         this.readFully(input, this.streamHeaderBuffer, 4);
         String strfTag = this.decodeUtf8(this.streamHeaderBuffer.getData());
         if(!"strf".equals(strfTag)) {
            throw new ParserException("Parse stream audioStrf error=" + strfTag);
         }

         this.readFully(input, this.streamHeaderBuffer, 4);
         int strfSize = this.streamHeaderBuffer.readLittleEndianInt();
         // The strf fields read here total 16 bytes: format tag, channels, sample rate, 4 bytes
         // passed to k, block align and bits per sample.
         this.readFully(input, this.streamHeaderBuffer, 2);
         short codecTag = this.streamHeaderBuffer.readLittleEndianShort();
         Log.d("b", "codec tag=" + codecTag);
         this.readFully(input, this.streamHeaderBuffer, 2);
         short channelCount = this.streamHeaderBuffer.readLittleEndianShort();
         Log.d("b", "pass channelCount=" + channelCount);
         this.readFully(input, this.streamHeaderBuffer, 4);
         int sampleRate = this.streamHeaderBuffer.readLittleEndianInt();
         Log.d("b", "pass sampleRate=" + sampleRate);
         audioInput.k(4, false);
         this.readFully(input, this.streamHeaderBuffer, 2);
         short blockAlign = this.streamHeaderBuffer.readLittleEndianShort();
         Log.d("b", "blockAlign=" + blockAlign);
         this.readFully(input, this.streamHeaderBuffer, 2);
         short bitsPerSample = this.streamHeaderBuffer.readLittleEndianShort();
         Log.d("b", "codec bitsPerSample=" + bitsPerSample);
         int strfExtraSize;
         if(codecTag == 85) {
            // MPEG audio: frames are reassembled across chunks by the chunk reader.
            MpegAudioChunkReader reader = new MpegAudioChunkReader();
            this.chunkReader = reader;
            audioInput.h(reader.a.getData(), 0, 10, false);
            reader.a.readLittleEndianShort();
            reader.a.readLittleEndianShort();
            reader.a.readLittleEndianInt();
            reader.e = reader.a.readLittleEndianShort();
            audioInput.k(4, false);
            reader.a.setPosition(0);
            reader.i = new ParsableByteArray(reader.e);
            reader.i.setLimit(0);
            strfExtraSize = 14;
         } else {
            strfExtraSize = 0;
         }

         // For strfSize 30 with the 14 extra bytes nothing remains; a non-positive remainder
         // passes nothing to k.
         int remainingStrf = strfSize - 16 - strfExtraSize;
         if(remainingStrf > 0) {
            audioInput.k(remainingStrf, false);
         }

         // Same accounting as the video list: what follows strf within the stream list.
         audioInput.k(listSize - strhSize - strfSize - 20, false);
         if(codecTag == 1) {
            mimeType = "audio/raw";
         } else if(codecTag == 2) {
            mimeType = "audio/adpcm_ms";
         } else if(codecTag == 6 || codecTag == 7) {
            mimeType = "audio/raw";
         } else if(codecTag == 17) {
            mimeType = "audio/adpcm-ima-wav";
         } else if(codecTag == 34) {
            mimeType = "audio/true_speech";
         } else if(codecTag == 80 || codecTag == 85) {
            mimeType = "audio/mpeg";
         } else if(codecTag == 8192) {
            mimeType = "audio/ac3";
         } else if(codecTag == 28781) {
            mimeType = "audio/mp4a-latm";
         } else if(codecTag == 65534) {
            mimeType = "audio/raw";
         } else if(codecTag == 254) {
            mimeType = "none";
         } else if(codecTag == 255) {
            mimeType = "audio/mp4a-latm";
         } else if(codecTag == 352) {
            mimeType = "audio/wmav1";
         } else if(codecTag == 353) {
            mimeType = "audio/wmav2";
         } else {
            mimeType = "";
         }

         // Any tag without a mapping above ends parsing with IllegalArgumentException.
         if(mimeType.length() == 0) {
            throw new IllegalArgumentException("audio mimeType is null, tag=" + codecTag + "--bitsPerSample=" + bitsPerSample);
         } else {
            int pcmEncoding;
            if(codecTag == 1) {
               pcmEncoding = Util.getPcmEncoding(bitsPerSample);
            } else if(codecTag == 3) {
               pcmEncoding = bitsPerSample == 32?4:0;
            } else if(codecTag == 65534) {
               pcmEncoding = Util.getPcmEncoding(bitsPerSample);
            } else if(codecTag == 6) {
               pcmEncoding = 536870912;
            } else if(codecTag == 7) {
               pcmEncoding = 268435456;
            } else {
               pcmEncoding = 0;
            }

            // A stream with no channels or no sample rate gets no track, so audioReader stays null
            // and read passes its chunks to k.
            if(channelCount > 0 && sampleRate > 0) {
               ArrayList<byte[]> initializationData = null;
               if(255 == codecTag || 17 == codecTag || 353 == codecTag || 352 == codecTag) {
                  initializationData = new ArrayList<>();
                  byte[] codecData = null;
                  if(codecTag == 17) {
                     codecData = new byte[]{(byte)(bitsPerSample >> 8 & 255), (byte)(bitsPerSample & 255)};
                  } else if(codecTag == 255) {
                     int frequencyIndex = aacFrequencyIndex(sampleRate);
                     // An AAC audio specific config built from frequencyIndex and channelCount:
                     // 44100 Hz gives index 4, and with two channels the bytes are 0x12 and 0x10.
                     codecData = new byte[]{(byte)(16 | frequencyIndex >> 1 & 7), (byte)(128 & frequencyIndex << 7 | 120 & channelCount << 3)};
                  } else if(codecTag == 353 || codecTag == 352) {
                     if(352 == codecTag) {
                        codecData = new byte[4];
                        cn.bingoogolapple.qrcode.core.a.writeLittleEndianShort(codecData, 0, (short)0);
                        cn.bingoogolapple.qrcode.core.a.writeLittleEndianShort(codecData, 2, (short)1);
                     } else {
                        codecData = new byte[10];
                        codecData[3] = 0;
                        codecData[2] = 0;
                        codecData[1] = 0;
                        codecData[0] = 0;
                        cn.bingoogolapple.qrcode.core.a.writeLittleEndianShort(codecData, 4, (short)1);
                     }
                  }

                  initializationData.add(codecData);
                  // For tags 352 and 353 blockAlign follows as a second entry, a big-endian int.
                  if(codecTag == 352 || codecTag == 353) {
                     byte[] blockAlignData = new byte[4];
                     cn.bingoogolapple.qrcode.core.a.writeBigEndianInt(blockAlignData, 0, blockAlign);
                     initializationData.add(blockAlignData);
                  }
               }

               // Track id 1 with the audio track type.
               TrackOutput audioTrack = this.extractorOutput.track(1, 1);
               audioTrack.format(Format.createAudioSampleFormat(null, mimeType, null, -1, -1, channelCount, sampleRate, pcmEncoding, initializationData, null, 0, null));
               this.audioReader = new RawPayloadReader(audioTrack);
            }
         }
      }

   }

   public final void peekFully(ExtractorInput input, ParsableByteArray buffer, int length) throws IOException {
      // length must not exceed the buffer's array, four bytes for the small buffers; null input or
      // buffer leaves both untouched.
      if(input != null && buffer != null) {
         ((DefaultExtractorInput)input).peekFully(buffer.getData(), 0, length, false);
         buffer.setPosition(0);
      }

   }

   @Override
   public void release() {
      this.costInfo = null;

      try {
         if(this.ffmpegInvoker != null) {
            this.ffmpegInvoker.g();
         }

         if(this.loadThread != null && !this.loadThread.isInterrupted()) {
            this.loadThread.interrupt();
         }
      } catch (Exception ex) {
         android.util.Log.e("b", "releaseExtractor err=" + ex.toString());
      }

   }

   public final ParsableByteArray readSampleData(ExtractorInput input, int length) throws IOException {
      ParsableByteArray buffer = this.sampleBuffer;
      // Grows to the larger of 1.2 times the current size and the chunk length, so a 70000-byte
      // chunk in the 65536-byte buffer gives 78643 bytes. The same buffer is returned every time,
      // so a sample must be consumed before the next call.
      if(length > buffer.getData().length) {
         buffer.reset(new byte[Math.max((int)((double)buffer.getData().length * 1.2D), length)], 0);
      } else {
         buffer.setPosition(0);
      }

      this.sampleBuffer.setLimit(length);
      ((DefaultExtractorInput)input).h(this.sampleBuffer.getData(), 0, length, false);
      return this.sampleBuffer;
   }

   @Override
   public void seek(long position, long timeUs) {
      // A target sample is chosen only once chunk data is being read; before that, only
      // pendingSeek and the audio reader are set. For a broken movie sampleIndex is left as is and
      // read uses the movi start.
      if(this.readState == 4) {
         this.timeUs = timeUs;
         if(!this.isBrokenMovie) {
            // Prefer the key frame at or before the target, else the next one after it.
            this.sampleIndex = -1;
            if(this.seekIndex != null && this.seekIndex.a != null && this.seekIndex.c != null) {
               // Searches back from the last time at or before timeUs for a flagged entry; a
               // target before the first time gives -1 and the loop does not run. With flags at
               // entries 0 and 50, a target at entry 70 picks 50.
               for(int sIndex = Util.binarySearchFloor(this.seekIndex.a, timeUs, true, false); sIndex >= 0; --sIndex) {
                  if((this.seekIndex.c[sIndex] & 1) != 0) {
                     this.sampleIndex = sIndex;
                     break;
                  }
               }
            }

            if(this.sampleIndex == -1 && this.seekIndex != null && this.seekIndex.a != null && this.seekIndex.c != null) {
               // Only when nothing earlier is flagged does the search move forward from the first
               // time at or after timeUs; if none is flagged, sample 0 is used.
               int sIndex = Util.binarySearchCeil(this.seekIndex.a, timeUs, true, false);

               while(sIndex < this.seekIndex.a.length) {
                  if((this.seekIndex.c[sIndex] & 1) != 0) {
                     this.sampleIndex = sIndex;
                     break;
                  }

                  ++sIndex;
               }
            }

            if(this.sampleIndex == -1) {
               this.sampleIndex = 0;
            }
         }
      }

      this.pendingSeek = true;
      // The reader drops pending bytes and sets d so the next audio chunk searches for a frame
      // header; k and j are reset to 0 and the target time.
      MpegAudioChunkReader reader = this.chunkReader;
      if(reader != null) {
         if(reader.i != null) {
            reader.i.setPosition(0);
            reader.i.setLimit(0);
         }

         reader.d = true;
         reader.k = 0;
         reader.j = timeUs;
      }

   }

   public final void readFully(ExtractorInput input, ParsableByteArray buffer, int length) throws IOException {
      if(input != null && buffer != null) {
         ((DefaultExtractorInput)input).h(buffer.getData(), 0, length, false);
         buffer.setPosition(0);
      }

   }
}
