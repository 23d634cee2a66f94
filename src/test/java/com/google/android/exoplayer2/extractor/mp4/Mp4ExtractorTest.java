package com.google.android.exoplayer2.extractor.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.local.exo.ExoMediaSource;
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
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own Mp4Extractor reads a one-track mp4 the test writes: the AAC track, its seek map and its samples. */
@RunWith(RobolectricTestRunner.class)
public class Mp4ExtractorTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void readsTrackAndSamplesOfAnMp4() throws Exception {
    File file = folder.newFile("tiny.mp4");
    Files.write(file.toPath(), mp4());
    Uri uri = Uri.fromFile(file);
    Recorder output = new Recorder();
    Mp4Extractor extractor = new Mp4Extractor(0, new ExoMediaSource(RuntimeEnvironment.getApplication()));

    FileDataSource source = new FileDataSource();
    long length = source.open(new DataSpec(uri));
    DefaultExtractorInput input = new DefaultExtractorInput(source, 0, length);
    assertTrue(extractor.sniff(input));
    input.resetPeekPosition();
    extractor.init(output);
    PositionHolder holder = new PositionHolder();
    int result = Extractor.RESULT_CONTINUE;
    while (result == Extractor.RESULT_CONTINUE) {
      result = extractor.read(input, holder);
    }
    source.close();

    assertEquals(Extractor.RESULT_END_OF_INPUT, result);
    assertNotNull(output.format);
    assertEquals("audio/mp4a-latm", output.format.sampleMimeType);
    assertEquals(44100, output.format.sampleRate);
    assertNotNull(output.seekMap);
    assertEquals(FRAMES * 1024 * 1_000_000L / 44100, output.seekMap.getDurationUs());
    assertEquals(FRAMES, output.sizes.size());
    assertEquals(FRAME_SIZE, (int) output.sizes.get(FRAMES - 1));
    assertEquals(1024 * 1_000_000L / 44100, (long) output.times.get(1));
  }

  @Test
  public void reopenedVideoKeepsItsBFrames() throws Exception {
    // a second extractor of the same video takes its tracks from the cache, and still reports the B-frames (ctts)
    byte[] ctts = box("ctts", ints(0, 1, FRAMES, 0));
    byte[] tables = cat(box("stsd", ints(0, 1), box("m1v ", ints(0, 1, 0, 0, 0, 0, (16 << 16) | 16), new byte[50])),
        box("stts", ints(0, 1, FRAMES, 40)), ctts, box("stsc", ints(0, 1, 1, FRAMES, 1)), box("stsz", ints(0, FRAME_SIZE, FRAMES)));
    byte[] ftyp = box("ftyp", "isom".getBytes(), ints(512), "isommp41".getBytes());
    byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, FRAMES * 40, 0x10000, 0x01000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2));
    byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, FRAMES * 40, 0, 0, 0, 0), matrix, ints(16 << 16, 16 << 16));
    byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, FRAMES * 40, 0x55c40000));
    byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes(), ints(0, 0, 0), new byte[] {0});
    int offset = ftyp.length + moov(mvhd, tkhd, mdhd, hdlr, tables, 0).length + 8;
    File file = folder.newFile("bframes.mp4");
    Files.write(file.toPath(), cat(ftyp, moov(mvhd, tkhd, mdhd, hdlr, tables, offset), box("mdat", new byte[FRAMES * FRAME_SIZE])));
    assertEquals(List.of(true), bFrames(file));
    assertEquals(List.of(true), bFrames(file));
  }

  /** Reads the file to its end and gives each video track's B-frame flag as the extractor reports it. */
  private static List<Boolean> bFrames(File file) throws IOException {
    List<Boolean> flags = new ArrayList<>();
    Mp4Extractor extractor = new Mp4Extractor(0, new ExoMediaSource(RuntimeEnvironment.getApplication()) {
      @Override
      public void setTracks(List<TrackMetadata> tracks) {
        tracks.stream().filter(track -> track.type == C.TRACK_TYPE_VIDEO).forEach(track -> flags.add(track.hasBFrame));
      }
    });
    FileDataSource source = new FileDataSource();
    long length = source.open(new DataSpec(Uri.fromFile(file)));
    DefaultExtractorInput input = new DefaultExtractorInput(source, 0, length);
    extractor.init(new Recorder());
    PositionHolder holder = new PositionHolder();
    while (extractor.read(input, holder) == Extractor.RESULT_CONTINUE) {}
    source.close();
    return flags;
  }

  private static final int FRAMES = 43;
  private static final int FRAME_SIZE = 8;

  /** One AAC track of 43 frames at 44.1 kHz; the frames are silent bytes. */
  private static byte[] mp4() throws IOException {
    byte[] ftyp = box("ftyp", "isom".getBytes(), ints(512), "isommp41".getBytes());
    byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 1000, 0x10000, 0x01000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2));
    byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, 1000, 0, 0, 0, 0x01000000), matrix, ints(0, 0));
    byte[] mdhd = box("mdhd", ints(0, 0, 0, 44100, FRAMES * 1024, 0x55c40000));
    byte[] hdlr = box("hdlr", ints(0, 0), "soun".getBytes(), ints(0, 0, 0), new byte[] {0});
    byte[] esds = box("esds", ints(0), new byte[] {0x03, 25, 0, 1, 0, 0x04, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x05, 2, 0x12, 0x10, 0x06, 1, 2});
    byte[] stsd = box("stsd", ints(0, 1), box("mp4a", ints(0, 1, 0, 0, 0x00020010, 0, 44100 << 16), esds));
    byte[] tables = cat(stsd, box("stts", ints(0, 1, FRAMES, 1024)), box("stsc", ints(0, 1, 1, FRAMES, 1)),
        box("stsz", ints(0, FRAME_SIZE, FRAMES)));
    int offset = ftyp.length + moov(mvhd, tkhd, mdhd, hdlr, tables, 0).length + 8;
    return cat(ftyp, moov(mvhd, tkhd, mdhd, hdlr, tables, offset), box("mdat", new byte[FRAMES * FRAME_SIZE]));
  }

  private static byte[] moov(byte[] mvhd, byte[] tkhd, byte[] mdhd, byte[] hdlr, byte[] tables, int chunkOffset)
      throws IOException {
    byte[] stbl = box("stbl", tables, box("stco", ints(0, 1, chunkOffset)));
    byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
    byte[] minf = box("minf", box("smhd", ints(0, 0)), dinf, stbl);
    return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
  }

  private static byte[] box(String type, byte[]... parts) throws IOException {
    byte[] body = cat(parts);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(out);
    data.writeInt(body.length + 8);
    data.writeBytes(type);
    data.write(body);
    return out.toByteArray();
  }

  private static byte[] ints(int... values) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(out);
    for (int value : values) {
      data.writeInt(value);
    }
    return out.toByteArray();
  }

  private static byte[] cat(byte[]... parts) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.write(part);
    }
    return out.toByteArray();
  }

  /** Records the track format, the seek map and each sample's time and size. */
  private static final class Recorder implements ExtractorOutput, TrackOutput {
    Format format;
    SeekMap seekMap;
    final List<Long> times = new ArrayList<>();
    final List<Integer> sizes = new ArrayList<>();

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
    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
      return input.read(new byte[length], 0, length);
    }

    @Override
    public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
      data.skipBytes(length);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
      times.add(timeUs);
      sizes.add(size);
    }
  }
}
