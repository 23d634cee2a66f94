package com.galrifen.bpl.local.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.local.PlayerOptions;
import com.galrifen.bpl.local.PlayerStrategy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J03, engine side: the player strategy's ExoPlayer engine prepares a one-second mp4 that the test
 * writes and reports it prepared, with its duration and seekability.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoEngineTest {

  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private static byte[] box(String type, byte[]... parts) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(out);
    int size = 8;
    for (byte[] part : parts) size += part.length;
    data.writeInt(size);
    data.writeBytes(type);
    for (byte[] part : parts) data.write(part);
    return out.toByteArray();
  }

  private static byte[] ints(int... values) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(out);
    for (int value : values) data.writeInt(value);
    return out.toByteArray();
  }

  /** One AAC track of 43 frames at 44.1 kHz in a movie of 1000 ms; the frames are silent bytes. */
  private static byte[] mp4() throws IOException {
    int frames = 43;
    int frameSize = 8;
    byte[] ftyp = box("ftyp", "isom".getBytes(), ints(512), "isommp41".getBytes());
    byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 1000, 0x10000, 0x01000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2));
    byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, 1000, 0, 0, 0, 0x01000000), matrix, ints(0, 0));
    byte[] mdhd = box("mdhd", ints(0, 0, 0, 44100, frames * 1024, 0x55c40000));
    byte[] hdlr = box("hdlr", ints(0, 0), "soun".getBytes(), ints(0, 0, 0), new byte[] {0});
    byte[] esds = box("esds", ints(0), new byte[] {0x03, 25, 0, 1, 0, 0x04, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x05, 2, 0x12, 0x10, 0x06, 1, 2});
    byte[] mp4a = box("mp4a", ints(0, 1, 0, 0, 0x00020010, 0, 44100 << 16), esds);
    byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
    byte[] head = box("stsd", ints(0, 1), mp4a);
    byte[] tables = concat(box("stts", ints(0, 1, frames, 1024)), box("stsc", ints(0, 1, 1, frames, 1)),
        box("stsz", ints(0, frameSize, frames)));
    // the moov's size doesn't depend on the chunk offset, so the offset is known before it is built
    int offset = ftyp.length + moov(mvhd, tkhd, mdhd, hdlr, dinf, head, tables, 0).length + 8;
    return concat(ftyp, moov(mvhd, tkhd, mdhd, hdlr, dinf, head, tables, offset), box("mdat", new byte[frames * frameSize]));
  }

  private static byte[] moov(byte[] mvhd, byte[] tkhd, byte[] mdhd, byte[] hdlr, byte[] dinf, byte[] stsd, byte[] tables,
      int chunkOffset) throws IOException {
    byte[] stbl = box("stbl", stsd, tables, box("stco", ints(0, 1, chunkOffset)));
    byte[] minf = box("minf", box("smhd", ints(0, 0)), dinf, stbl);
    return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
  }

  private static byte[] concat(byte[]... parts) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) out.write(part);
    return out.toByteArray();
  }

  @Test
  public void preparesAnMp4AndReportsItsDuration() throws Exception {
    File file = dir.newFile("clip.mp4");
    Files.write(file.toPath(), mp4());

    PlayerOptions.PlayerOptionsBuilder builder = new PlayerOptions.PlayerOptionsBuilder();
    builder.context = RuntimeEnvironment.getApplication();
    builder.handler = new Handler(Looper.getMainLooper());
    builder.uris = new Uri[] {Uri.fromFile(file)};
    builder.path = file.getPath();
    PlayerStrategy strategy = new PlayerStrategy(null);
    strategy.playerType = 1004;
    PlayerApi player = strategy.createPlayer(new PlayerOptions.PlayerOptionsImpl(builder));
    assertTrue(player instanceof ExoMediaPlayer);

    boolean[] prepared = new boolean[1];
    String[] error = new String[1];
    player.setOnPreparedListenerCallback(mp -> prepared[0] = true);
    player.setOnErrorListener((mp, what, extra, message, errorCode) -> {
      error[0] = errorCode + " " + message;
      return true;
    });
    player.setDataSources(builder.uris, null);
    player.setAutoPlay(false);

    long end = System.currentTimeMillis() + 20000;
    while (!prepared[0] && error[0] == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(5);
    }
    assertNull(error[0]);
    assertTrue(prepared[0]);
    // the app's Mp4Extractor takes the sample table's length (43 AAC frames, 998 ms) before the track header's
    assertEquals(998, player.getDuration());
    assertEquals(1, player.isSeekable());
    assertEquals(0, player.getCurrentPosition());
    player.release();
  }
}
