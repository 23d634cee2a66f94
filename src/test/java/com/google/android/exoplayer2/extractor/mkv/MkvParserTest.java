package com.google.android.exoplayer2.extractor.mkv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.util.ParsableByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MkvParser, run by its ParseTimeTask, reads the Cues of a Matroska file into the extractor's cue index. */
@RunWith(RobolectricTestRunner.class)
public class MkvParserTest {

  @Test
  public void readsTheCuePointsOfABufferedCues() {
    byte[] cues = bytes(
        // CuePoint: CueTime 0, CueTrackPositions {CueTrack 1, CueClusterPosition 256}
        0xBB, 0x8C, 0xB3, 0x81, 0x00, 0xB7, 0x87, 0xF7, 0x81, 0x01, 0xF1, 0x82, 0x01, 0x00,
        // CuePoint: CueTime 1000 (ms ticks), CueTrackPositions {CueTrack 1, CueClusterPosition 4096}
        0xBB, 0x8D, 0xB3, 0x82, 0x03, 0xE8, 0xB7, 0x87, 0xF7, 0x81, 0x01, 0xF1, 0x82, 0x10, 0x00);
    MkvExtractor extractor = new MkvExtractor();
    MkvParser parser = new MkvParser();
    parser.listener = new MkvExtractor.InnerEbmlProcessor(extractor);
    parser.buffer = new ParsableByteArray(cues);
    parser.sampleIndex = 0x1C53BB6B; // the Cues element the buffer holds
    parser.canRead = true;

    new ParseTimeTask(parser).run();

    assertArrayEquals(new long[] {0, 1_000_000}, extractor.cueTimesUs);
    assertArrayEquals(new long[] {256, 4096}, extractor.cueClusterPositions);
    assertEquals(0, parser.buffer.bytesLeft());
  }

  @Test
  public void skipsAnUnknownElementWithItsPayload() {
    byte[] cues = bytes(
        // CuePoint: CueTime 0, CueTrackPositions {CueTrack 1, CueClusterPosition 256, CueBlockNumber 241}
        0xBB, 0x90, 0xB3, 0x81, 0x00, 0xB7, 0x8B, 0xF7, 0x81, 0x01, 0xF1, 0x82, 0x01, 0x00, 0x53, 0x78, 0x81, 0xF1,
        // CuePoint: CueTime 1000 (ms ticks), CueTrackPositions {CueTrack 1, CueClusterPosition 4096}
        0xBB, 0x8D, 0xB3, 0x82, 0x03, 0xE8, 0xB7, 0x87, 0xF7, 0x81, 0x01, 0xF1, 0x82, 0x10, 0x00);
    MkvExtractor extractor = new MkvExtractor();
    MkvParser parser = new MkvParser();
    parser.listener = new MkvExtractor.InnerEbmlProcessor(extractor);
    parser.buffer = new ParsableByteArray(cues);
    parser.sampleIndex = 0x1C53BB6B;
    parser.canRead = true;

    new ParseTimeTask(parser).run();

    assertArrayEquals(new long[] {0, 1_000_000}, extractor.cueTimesUs);
    assertArrayEquals(new long[] {256, 4096}, extractor.cueClusterPositions);
  }

  private static byte[] bytes(int... values) {
    byte[] data = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      data[i] = (byte) values[i];
    }
    return data;
  }
}
