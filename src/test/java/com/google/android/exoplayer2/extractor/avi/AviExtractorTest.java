package com.google.android.exoplayer2.extractor.avi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A small MJPG AVI (one video stream, two frames, an idx1) read by the app's own AVI extractor. */
@RunWith(RobolectricTestRunner.class)
public class AviExtractorTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void readsTrackFormatAndSamplesOfAnAvi() throws Exception {
    File file = folder.newFile("tiny.avi");
    Files.write(file.toPath(), tinyAvi());
    Uri uri = Uri.fromFile(file);
    Recorder output = new Recorder();
    AviExtractor extractor = new AviExtractor(null);
    extractor.init(output);
    PositionHolder holder = new PositionHolder();
    // Headers and idx1 up to the first seek request, then the player's seek to the start.
    assertEquals(Extractor.RESULT_SEEK, readFrom(extractor, uri, 0, holder));
    extractor.seek(0, 0);
    assertEquals(Extractor.RESULT_END_OF_INPUT, readFrom(extractor, uri, holder.position, holder));

    assertNotNull(output.format);
    assertEquals("video/mjpg", output.format.sampleMimeType);
    assertEquals(16, output.format.width);
    assertEquals(16, output.format.height);
    assertNotNull(output.seekMap);
    assertEquals(2, output.sampleSizes.size());
    assertEquals(4, (int) output.sampleSizes.get(1));
    assertEquals(2, output.bytes.size());
  }

  /** Opens the file at position and reads, as ExoPlayer's loader does, until a seek or the end. */
  private static int readFrom(Extractor extractor, Uri uri, long position, PositionHolder holder) throws IOException {
    FileDataSource source = new FileDataSource();
    long length = source.open(new DataSpec(uri, position, C.LENGTH_UNSET));
    try {
      DefaultExtractorInput input = new DefaultExtractorInput(source, position, position + length);
      int result = Extractor.RESULT_CONTINUE;
      while (result == Extractor.RESULT_CONTINUE) {
        result = extractor.read(input, holder);
      }
      return result;
    } finally {
      source.close();
    }
  }

  private static byte[] tinyAvi() throws IOException {
    byte[] avih = le(40000, 0, 0, 0x10, 2, 0, 1, 0, 16, 16, 0, 0, 0, 0);
    byte[] strh = cat(ascii("vidsMJPG"), le(0, 0, 0, 1, 25, 0, 2, 0, 0, 0, 0, 16 | 16 << 16));
    byte[] strf = cat(le(40, 16, 16, 1 | 24 << 16), ascii("MJPG"), le(768, 0, 0, 0, 0));
    byte[] strl = chunk("LIST", cat(ascii("strl"), chunk("strh", strh), chunk("strf", strf)));
    byte[] hdrl = chunk("LIST", cat(ascii("hdrl"), chunk("avih", avih), strl));
    byte[] movi = chunk("LIST", cat(ascii("movi"), chunk("00dc", new byte[] {1, 2, 3, 4}),
        chunk("00dc", new byte[] {5, 6, 7, 8})));
    byte[] idx1 = chunk("idx1", cat(ascii("00dc"), le(0x10, 4, 4), ascii("00dc"), le(0x10, 16, 4)));
    return chunk("RIFF", cat(ascii("AVI "), hdrl, movi, idx1));
  }

  private static byte[] chunk(String tag, byte[] data) throws IOException {
    return cat(ascii(tag), le(data.length), data);
  }

  private static byte[] le(int... values) {
    ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
    for (int value : values) {
      buffer.putInt(value);
    }
    return buffer.array();
  }

  private static byte[] ascii(String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }

  private static byte[] cat(byte[]... parts) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.write(part);
    }
    return out.toByteArray();
  }

  /** Records the track format, the seek map and each sample. */
  private static final class Recorder implements ExtractorOutput, TrackOutput {
    Format format;
    SeekMap seekMap;
    final List<Integer> sampleSizes = new ArrayList<>();
    final List<byte[]> bytes = new ArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    @Override
    public TrackOutput track(int id, int type) {
      return this;
    }

    @Override
    public void endTracks() {}

    @Override
    public void seekMap(SeekMap seekMap) {
      this.seekMap = seekMap;
    }

    @Override
    public void format(Format format) {
      this.format = format;
    }

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
        throws IOException {
      byte[] data = new byte[length];
      int read = input.read(data, 0, length);
      pending.write(data, 0, Math.max(read, 0));
      return read;
    }

    @Override
    public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
      byte[] target = new byte[length];
      data.readBytes(target, 0, length);
      pending.write(target, 0, length);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
      sampleSizes.add(size);
      bytes.add(pending.toByteArray());
      pending.reset();
    }
  }
}
